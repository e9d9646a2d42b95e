/*
 * Renders one tile inside a Row: the label and icon come from a C_SICDim value, the score arrives
 * as ready-made text, and taps are passed to the caller, which owns the selection state and feeds
 * it back through isSelected.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.RowScope
import com.telravio.deepattract.data.model.C_SICDim
import com.telravio.deepattract.util.noRippleClickable

// A single selectable score item: a weighted, rounded tile with an icon, a label
// and a score line, which draws a highlight border when it is selected.
@Composable
fun RowScope.SICEnumItem(enum: C_SICDim, isSelected: Boolean, score: String, click: () -> Unit) {
    // Because of weight(1f), weighted sibling tiles split the row width equally. Padding comes
    // after the click handler, so the padded area is also tappable.
    Column(
        Modifier
            .weight(1f)
            .background(
                color = if (isSelected) androidx.compose.ui.graphics.Color(0xffe9e5ff) else Color.White,
                shape = RoundedCornerShape(8.dp)
            )
            .drawBehind {
                if (isSelected) {
                    // The 8dp corner radius matches the background shape, so the 2dp stroke
                    // follows the tile outline.
                    drawRoundRect(
                        color = androidx.compose.ui.graphics.Color(0xff8879ff),
                        cornerRadius = CornerRadius(8.dp.toPx()),
                        style = Stroke(width = 2.dp.toPx())
                    )
                }
            }
            .noRippleClickable { click() }
            .padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The icon resource comes from enum.icon and is drawn at a fixed 16dp.
        Image(painterResource(enum.icon), "", Modifier.size(16.dp))
        // A line height equal to the font size keeps the label tight, with 4dp gaps from spacedBy.
        Text(
            enum.label,
            color = androidx.compose.ui.graphics.Color(0xff252366),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 13.sp
        )
        // The score is shown unformatted with a unit suffix, so "85" renders as "85 分".
        Text(
            "${score} 分",
            color = androidx.compose.ui.graphics.Color(0xff252366),
            fontSize = 12.sp,
            lineHeight = 12.sp
        )
    }
}
