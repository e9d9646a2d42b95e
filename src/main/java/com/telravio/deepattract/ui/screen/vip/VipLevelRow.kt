/*
 * Compose pieces for a VIP screen: a level badge with an optional Base64 icon, the level name and
 * a fixed tagline; a row for one right with an optional icon; and centered description text looked
 * up by right code. Each composable takes its data as parameters and holds no state of its own. A
 * ContentDrawScope extension draws the content and then lays a full-width strip over its bottom
 * edge.
 */
package com.telravio.deepattract.ui.screen.vip

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.data.model.DaVipRights
import com.telravio.deepattract.data.model.VipVO
import com.telravio.deepattract.ui.component.Base64Image

@Composable
fun vipLevelRow(vo: VipVO, color: Color) {
    Row(
        Modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is skipped when vipIcon is null, but the 2.dp spacer below still renders, so
        // the text is slightly inset either way.
        if (vo.vipIcon != null) {
            Base64Image(
                modifier = Modifier.size(22.dp),
                base64 = vo.vipIcon
            )
        }
        Spacer(Modifier.width(2.dp))
        Column(
            Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // maxLines = 1 keeps a long level name on a single line; the tagline below has no such
            // limit.
            Text(
                text = vo.vipName,
                fontSize = 12.sp,
                lineHeight = 14.sp,
                fontWeight = FontWeight.Bold,
                color = color,
                maxLines = 1
            )
            Text(
                text = "更强更深",
                fontSize = 8.sp,
                lineHeight = 14.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFFA6755B)
            )
        }
    }
}

// Draws the content, then a strip of the given height along its bottom edge.
fun ContentDrawScope.vipStripDraw(color: Color, height: Dp) {
    // Drawing the content first means the strip is painted over it, not under it.
    drawContent()
    val h = height.toPx()
    // The strip's top edge is measured up from the bottom: for an area 100px tall and a 4px strip,
    // the rect spans y 96 to 100 across the full width.
    val top = size.height - h
    drawRect(
        color = color,
        topLeft = Offset(x = 0f, y = top),
        size = Size(width = size.width, height = h)
    )
}

@Composable
fun rightsRow(rights: DaVipRights) {
    Row(
        Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (rights.rightsIcon != null) {
            Base64Image(
                modifier = Modifier.size(14.dp),
                base64 = rights.rightsIcon
            )
            // The spacer sits inside the null check, so the text starts flush left when there is
            // no icon.
            Spacer(Modifier.width(3.dp))
        }
        Text(
            text = rights.rightsName,
            fontSize = 8.sp,
            color = Color(0xFF252366)
        )
    }
}

@Composable
fun rightsDescriptionFirst(
    map: Map<String, DaVipRights>,
    rights: DaVipRights,
    color: Color
) {

    // The text comes from the map entry for this right's code, not from the passed object; a
    // missing key or a null description shows the fixed fallback text.
    val des = map[rights.rightsCode]?.rightsDescr ?: "无"
    Text(
        text = des,
        fontSize = 10.sp,
        color = color,
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center
    )

}

@Composable
fun rightsDescriptionSecond(
    map: Map<String, DaVipRights>,
    rights: DaVipRights,
    color: Color
) {
    // Same lookup and layout as rightsDescriptionFirst, so both give identical output for the same
    // arguments.
    val des = map[rights.rightsCode]?.rightsDescr ?: "无"
    Text(
        text = des,
        fontSize = 10.sp,
        color = color,
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center
    )

}
