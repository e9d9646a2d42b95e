/*
 * Draws a pill-shaped horizontal progress bar on an empty Box, all inside drawWithContent. A
 * full-size background is painted first, then a gradient bar covering the clamped progress
 * fraction of the width. Both use half the bar height as the corner radius, so the ends are fully
 * rounded.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun GradientLinearProgressIndicator(
    progress: Float,                // 进度值 (0-1)
    gradientBrush: Brush = Brush.horizontalGradient(
        listOf(Color(0xFF7C6BFF), Color(0xFFED8DF7))
    ),
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color(0xFFF8F9FE), // 背景色
    height: Dp = 8.dp,              // 进度条高度
    strokeCap: StrokeCap = StrokeCap.Round      // 线条两端形状
) {
    // The Box has no children; its height comes from the height parameter and its width from the
    // passed modifier and parent constraints.
    Box(
        modifier = modifier
            .height(height)
            .drawWithContent {
                // 绘制背景
                drawRoundRect(
                    color = backgroundColor,
                    cornerRadius = CornerRadius(height.toPx() / 2)
                )

                // 绘制渐变进度
                val progressWidth = size.width * progress.coerceIn(0f, 1f)
                // The bar is anchored at the left edge. For example, with a width of 200px,
                // progress 0.25 gives 50px and progress 1.3 clamps to 200px.
                drawRoundRect(
                    brush = gradientBrush,
                    topLeft = Offset.Zero,
                    size = Size(progressWidth, size.height),
                    cornerRadius = CornerRadius(height.toPx() / 2)
                )
            }
    ) {}
}
