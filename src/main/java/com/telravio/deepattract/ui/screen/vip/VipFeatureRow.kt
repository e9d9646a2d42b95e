/*
 * Draws square-cornered outline frames and bottom bars, and lays out compact VIP rows showing an
 * optional Base64 icon, the VIP name and a fixed subtitle. The two drawing helpers take a
 * DrawScope or ContentDrawScope, so a caller must provide one. The two row composables share one
 * layout and differ only in their subtitle text.
 */
package com.telravio.deepattract.ui.screen.vip

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.data.model.VipVO
import com.telravio.deepattract.ui.component.Base64Image

/**
 * 在内容后方绘制直角描边边框
 */
fun drawBehindRoundedStroke(color: Color, strokeWidth: Dp, drawScope: DrawScope) {
    // The rectangle fills the scope's full size with a zero corner radius, so corners are square;
    // the stroke is centred on the bounds, so half its width lies outside them.
    with(drawScope) {
        drawRoundRect(
            color = color,
            cornerRadius = CornerRadius(0.dp.toPx()),
            style = Stroke(width = strokeWidth.toPx())
        )
    }
}

/**
 * 绘制内容后，在底部绘制一条横线
 */
fun drawBottomEdgeBar(color: Color, barHeight: Dp, drawScope: ContentDrawScope) {
    with(drawScope) {
        // Content is drawn first so the bar paints over it rather than being hidden beneath it.
        drawContent()
        val barHeightPx = barHeight.toPx()
        // The bar is anchored to the bottom edge: with a height of 100px and a bar of 3px,
        // topLeft.y is 97 and the bar covers 97 to 100 across the full width.
        drawRect(
            color = color,
            topLeft = Offset(0f, size.height - barHeightPx),
            size = Size(size.width, barHeightPx)
        )
    }
}

@Composable
fun VipFeatureRowBasic(vo: VipVO, textColor: Color) {

    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is skipped when vipIcon is null.
        vo.vipIcon?.let {
            Base64Image(modifier = Modifier.size(22.dp), base64 = it)
        }
        // The spacer is always added, so text keeps a 2dp left offset even without an icon.
        Spacer(modifier = Modifier.width(2.dp))

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only the name is capped at one line; the subtitle below has no line limit.
            Text(
                text = vo.vipName,
                color = textColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 14.sp,
                maxLines = 1
            )
            Text(
                text = "基础体验",
                color = Color(0xFF848BAB),
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 14.sp
            )
        }
    }
}


/**
 * Same layout as VipFeatureRowBasic; only the subtitle label differs.
 */
@Composable
fun VipFeatureRowDaily(vo: VipVO, textColor: Color) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        vo.vipIcon?.let {
            Base64Image(modifier = Modifier.size(22.dp), base64 = it)
        }
        Spacer(modifier = Modifier.width(2.dp))

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = vo.vipName,
                color = textColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 14.sp,
                maxLines = 1
            )
            Text(
                text = "日常分析",
                color = Color(0xFF848BAB),
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 14.sp
            )
        }
    }
}
