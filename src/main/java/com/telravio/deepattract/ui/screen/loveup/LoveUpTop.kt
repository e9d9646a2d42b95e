/*
 * Two composables draw small icon-and-text tiles from a drawable resource id and strings.
 * LoveUpProblem lays out one compact icon-and-label row inside a flex container. LoveUpTop builds
 * a shadowed white card inside a Row, with the icon at the top and a bold title over a grey
 * description at the bottom. Because each is an extension on FlexBoxScope or RowScope, it can only
 * be called inside that kind of parent.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlexBoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun FlexBoxScope.LoveUpProblem(
    icon: Int,
    label: String,
) {
    // The width comes from the enclosing flex container's basis of 0.3f rather than from the icon
    // and label, so the FlexBoxScope receiver is required.
    Row(
        modifier =
            Modifier
                .flex { basis(0.3f) },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = "",
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = label,
            fontSize = 10.sp,
            color = Color(0xFF252366),
        )
    }
}

@Composable
fun RowScope.LoveUpTop(
    icon: Int,
    label: String,
    descr: String,
) {
    // weight(1f) splits the Row's width equally among sibling cards, so three cards in a 300dp row
    // get 100dp each. The shadow comes before the background so it is drawn beneath the white
    // card, and the padding comes last so it only insets the content.
    Column(
        modifier =
            Modifier
                .weight(1f)
                .height(70.dp) // 固定一致高度，避免卡片你高我矮
                .dropShadow(
                    shape = RoundedCornerShape(4.dp),
                    shadow =
                        Shadow(
                            radius = 8.dp,
                            color = Color(0x30C6A9FF),
                            offset = DpOffset(2.dp, 2.dp),
                            alpha = 1f,
                        ),
                )
                .background(Color.White, RoundedCornerShape(4.dp))
                .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = "",
            modifier = Modifier.size(17.dp),
        )
        // The weighted spacer takes all height left over in the fixed 70dp, which keeps the icon
        // at the top and pushes the title and description to the bottom edge.
        Spacer(Modifier.weight(1f))
        Text(
            label,
            fontSize = 11.sp,
            lineHeight = 14.sp,
            maxLines = 1,
            color = Color(0xFF252366),
            fontWeight = FontWeight.Bold
        )
        // With up to two description lines, the text uses 14sp + 22sp = 36sp. At the default font
        // scale, that plus the 17dp icon is 53dp, inside the 54dp left after padding.
        Text(
            descr,
            fontSize = 9.sp,
            lineHeight = 11.sp,
            maxLines = 2,
            color = Color(0xFF848BAB),
        )
    }
}
