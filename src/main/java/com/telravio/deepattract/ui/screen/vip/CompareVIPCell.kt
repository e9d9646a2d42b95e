/*
 * Builds cells for a VIP comparison row. Both functions extend RowScope, so they can only be
 * called inside a Row. A cell takes its share of the row's width by weight and can paint a 1dp
 * line on its end edge; the rights row shows a check icon beside a description looked up by code.
 */
package com.telravio.deepattract.ui.screen.vip

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.R
import com.telravio.deepattract.data.model.DaVipRights

// Compare-table cells of the VIP detail screen: a right's check row and a
// cell that can draw a vertical edge.

@Composable
private fun RowScope.CompareVIPRight(
    rights: DaVipRights,
    rightsCodeDaVipRightsMap: Map<String, DaVipRights>,
    contentColor: Color
) {
    // The icon and spacer keep fixed widths, and the weighted Text takes the rest of the row, so
    // long descriptions wrap instead of pushing the icon aside.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_spro_checked),
            contentDescription = "",
            modifier = Modifier.size(8.dp)
        )
        Spacer(modifier = Modifier.width(6.dp))
        // If the map has no entry for rightsCode, or that entry's rightsDescr is null, the fixed
        // placeholder "无" is shown.
        Text(
            modifier = Modifier.weight(1f),
            text = rightsCodeDaVipRightsMap[rights.rightsCode]?.rightsDescr ?: "无",
            color = contentColor,
            fontSize = 10.sp
        )
    }
}

@Composable
internal fun RowScope.CompareVIPCell(
    weight: Float,
    borderColor: Color,
    padding: Dp = 6.dp,
    drawVertical: Boolean = true,
    drawInCell: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Modifier order matters here. The line and drawInCell come before padding, so they measure
    // the whole cell, padding included, and the line sits on the cell's outer edge.
    Box(
        contentAlignment = Alignment.CenterStart,
        modifier = Modifier
            .weight(weight)
            .wrapContentHeight()
            .then(
                when (drawVertical) {
                    true -> Modifier.drawWithContent {
                        // Content is drawn first so the line paints over it. With a 100px-wide
                        // cell at density 2, 1dp is 2px, so the rect covers x 98 to 100 at full
                        // height.
                        drawContent()
                        // 1dp vertical line along the cell's end edge
                        drawRect(borderColor, Offset(x = size.width - 1.dp.toPx(), y = 0f), Size(1.dp.toPx(), size.height))
                    }
                    false -> Modifier
                })
            .then(drawInCell)
            .padding(padding),
    ) {
        content()
    }
}
