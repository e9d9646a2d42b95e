/*
 * Draws a white card with 8 dp rounded corners and a soft drop shadow, and stacks the caller's
 * content in a column inside it.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.DpOffset

/**
 * @Description: 内容卡片
 */

@Composable
fun ShadowCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // The shadow and the fill share one shape, so their corners line up.
    val shape = RoundedCornerShape(8.dp)
    // The caller's modifier is applied before the shadow and fill, so the shadow is drawn beneath
    // the white background.
    Column(
        modifier = modifier
            .dropShadow(
                shape = shape,
                shadow = Shadow(
                    radius = 8.dp,
                    color = Color(0x148879FF),
                    spread = 0.dp,
                    offset = DpOffset(0.dp, 4.dp),
                    alpha = 0.1f
                )
            )
            .background(Color.White, shape),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // Content runs in ColumnScope, so children can use weight or align.
        content()
    }
}
