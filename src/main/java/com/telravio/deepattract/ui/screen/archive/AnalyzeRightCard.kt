/*
 * Renders one analysis card as a weighted cell inside a Row. A heading sits beside a pill holding
 * the profile type, with the impression text below. A tap anywhere on the card calls viewAnalyze.
 * Both texts fall back to an empty string when girlProfileObj or its field is null.
 */
package com.telravio.deepattract.ui.screen.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.data.model.ArchiveAnalyze
import com.telravio.deepattract.util.noRippleClickable
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

// Right-hand analysis card: shows the girl profile's type and impression
// inside a bordered, clickable box.
@Composable
fun RowScope.AnalyzeRightCard(
    analyze: ArchiveAnalyze,
    history: List<ArchiveAnalyze>,
    viewAnalyze: () -> Unit,
) {
    // Weight 176 sets this card's share of the Row relative to its siblings' weights. Clickable
    // comes before padding, so the whole card, padding included, responds to taps.
    Column(
        modifier = Modifier
            .weight(176f)
            .fillMaxHeight()
            .background(Color(0xFFFCFCFE), RoundedCornerShape(8.dp))
            .drawBehind {
                // This draws after the background fill, so the 1dp stroke sits on top of it. The
                // stroke is centered on the card's edge, so half its width lies outside the
                // bounds.
                drawRoundRect(
                    color = Color(0xFFE9E5FF),
                    size = size,
                    cornerRadius = CornerRadius(8.dp.toPx()),
                    style = Stroke(1.dp.toPx())
                )
            }
            .noRippleClickable { viewAnalyze() }
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // SpaceBetween pins the heading to the left edge and the type pill to the right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("女生画像", fontSize = 10.sp, color = Color(0xFF252366))
            // RoundedCornerShape(50) means 50 percent, which gives the pill fully rounded ends.
            // The line height comes from 16dp passed through the toPx and toSp helpers.
            Text(
                text = analyze.girlProfileObj?.type ?: "",
                fontSize = 8.sp,
                color = Color(0xFF8879FF),
                modifier = Modifier
                    .background(Color(0xFFF3F2FE), RoundedCornerShape(50))
                    .padding(horizontal = 6.dp),
                lineHeight = 16.dp.toPx().toSp()
            )
        }
        Spacer(Modifier.height(4.dp))
        // When the impression is null, this Text is empty but the Spacer above still adds 4dp.
        Text(
            text = analyze.girlProfileObj?.impression ?: "",
            fontSize = 9.sp,
            color = Color(0xFF848BAB),
            lineHeight = 12.sp,
        )
    }
}
