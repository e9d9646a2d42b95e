/*
 * Renders one SICPlanItem as a row of a step plan, in one of two layouts: SICStepRowDay7 shows
 * "day_range: title" with the description underneath, and SICStepRow puts the caller's idx in a
 * purple circle before the title and description. Null text fields become empty strings, so a row
 * still renders with blank parts. Three private DrawScope helpers each draw the same
 * light-lavender outline with 8dp corners over the whole drawing area. The composables hold no
 * state and read only their parameters.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.data.model.SICPlanItem
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

// Rounded outline drawn behind the report info cards
private fun DrawScope.drawOutlineFirst() {
    // The Stroke style draws only the border, and topLeft at zero with size equal to the scope's
    // size makes it trace the full bounds it is drawn in.
    drawRoundRect(
        color        = Color(0xFFE9E5FF),
        topLeft      = Offset.Zero,
        size         = size,
        cornerRadius = CornerRadius(8.dp.toPx()),
        style        = Stroke(width = 1.dp.toPx())
    )
}

/**
 * Same colour, corner radius and stroke width as the helper above, so each helper must be edited
 * on its own to change its look.
 */
private fun DrawScope.drawOutlineSecond() {
    drawRoundRect(
        color        = Color(0xFFE9E5FF),
        topLeft      = Offset.Zero,
        size         = size,
        cornerRadius = CornerRadius(8.dp.toPx()),
        style        = Stroke(width = 1.dp.toPx())
    )
}

private fun DrawScope.drawOutlineThird() {
    drawRoundRect(
        color        = Color(0xFFE9E5FF),
        topLeft      = Offset.Zero,
        size         = size,
        cornerRadius = CornerRadius(8.dp.toPx()),
        style        = Stroke(width = 1.dp.toPx())
    )
}

/**
 * Only null fields are replaced, so the colon stays: day_range "Day 1-3" with a null title gives
 * "Day 1-3: ".
 */
@Composable
fun SICStepRowDay7(item: SICPlanItem) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // day_range: title
        Text(
            text       = "${item.day_range ?: ""}: ${item.title ?: ""}",
            fontSize   = 13.sp,
            color      = Color(0xFF252366),
            lineHeight = 20.dp.toPx().toSp()
        )
        // description
        Text(
            text       = item.description ?: "",
            fontSize   = 12.sp,
            color      = Color(0xFF848BAB),
            lineHeight = 16.sp
        )
    }
}

@Composable
fun SICStepRow(idx: Int, item: SICPlanItem) {
    // Top alignment keeps the circle level with the first title line when the text wraps.
    Row(
        modifier            = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment   = Alignment.Top
    ) {
        // 序号圆
        Text(
            text       = idx.toString(),
            fontSize   = 10.sp,
            color      = Color.White,
            textAlign  = TextAlign.Center,
            modifier   = Modifier
                .size(20.dp)
                .background(Color(0xFF8879FF), CircleShape),
            lineHeight = 20.dp.toPx().toSp()
        )
        // Fixed 7dp gap between the 20dp circle and the text column.
        Spacer(Modifier.width(7.dp))
        // Has no weight, so it is measured after the circle and spacer and gets whatever width is
        // left.
        Column {
            // title
            Text(
                text       = item.title ?: "",
                fontSize   = 13.sp,
                color      = Color(0xFF252366),
                lineHeight = 20.dp.toPx().toSp()
            )
            // desc
            Text(
                text       = item.description ?: "",
                fontSize   = 12.sp,
                color      = Color(0xFF848BAB),
                lineHeight = 16.sp
            )
        }
    }
}
