/*
 * Draws a dashed horizontal line by giving a transparent Material divider a modifier that paints
 * dashes behind it, centered across the available width.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// 自定义横向虚线分割线
@Composable
fun DashedHorizontalDivider(
    modifier: Modifier = Modifier,
    color: Color = Color.Gray,
    strokeWidth: Dp = 1.dp,
    dashLength: Dp = 10.dp,
    gapLength: Dp = 10.dp
) {
    // The divider's own line is transparent, so only the dashes are visible; its thickness
    // reserves strokeWidth of height for them.
    HorizontalDivider(
        modifier = modifier.dashedDivider(strokeWidth, color, dashLength, gapLength),
        thickness = strokeWidth,
        color = Color.Transparent
    )
}

fun Modifier.dashedDivider(
    strokeWidth: Dp = 1.dp,
    color: Color = Color.Gray,
    dashLength: Dp = 10.dp,
    gapLength: Dp = 10.dp
) = this.drawBehind {
    val strokeWidthPx = strokeWidth.toPx()
    val paint = Paint().apply {
        this.strokeWidth = strokeWidthPx
        this.color = color
        // The interval array alternates dash and gap, and phase 0 starts with a dash at x = 0; at
        // density 2, the 10.dp defaults become 20px dashes with 20px gaps.
        this.pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashLength.toPx(), gapLength.toPx()), 0f)
    }
    drawIntoCanvas { canvas ->
        val y = size.height / 2
        canvas.drawLine(
            p1 = Offset(0f, y),
            p2 = Offset(size.width, y),
            paint = paint
        )
    }
}
