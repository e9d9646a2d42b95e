/*
 * Renders a tappable summary card inside a row: a star-marked "latest judgement" label with the
 * stage name of the given ArchiveAnalyze, and its description below. The card takes its width
 * share from the parent row's weights and its full height, and passes each tap to the caller's
 * viewAnalyze callback.
 */
package com.telravio.deepattract.ui.screen.archive

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telravio.R
import com.telravio.deepattract.data.model.ArchiveAnalyze
import com.telravio.deepattract.util.noRippleClickable

/**
 * Left-hand analysis card: shows the latest stage name and its description,
 * and opens the analysis when tapped.
 */
@Composable
fun RowScope.AnalyzeLeftCard(analyze: ArchiveAnalyze, viewAnalyze: () -> Unit) {
    // weight(150f) is relative to sibling weights: beside a sibling of weight 150f the card gets
    // half the row's width, and beside one of 50f it gets three quarters. Padding comes last in
    // the chain, so the padded edge is tappable too.
    Column(
        modifier = Modifier
            .weight(150f)
            .fillMaxHeight()
            .background(Color(0xFFFCFCFE), RoundedCornerShape(8.dp))
            .drawBehind {
                // 1dp rounded border drawn behind the content
                val radius = 8.dp.toPx()
                // Because this follows background in the chain, the stroke is painted over the
                // fill but under the column's children, and both use an 8dp radius so the corners
                // match.
                drawRoundRect(
                    color = Color(0xFFE9E5FF),
                    cornerRadius = CornerRadius(radius, radius),
                    style = Stroke(width = 1.dp.toPx())
                )
            }
            .noRippleClickable(
                onClick = { viewAnalyze() }
            )
            .padding(8.dp),
        verticalArrangement = Arrangement.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(R.drawable.ic_star_1),
                contentDescription = "",
                modifier = Modifier.size(16.dp)
            )
            Spacer(modifier = Modifier.width(2.dp))
            Text(
                text = "最近判断：",
                color = Color(0xFF252366),
                fontSize = 10.sp,
                lineHeight = 13.sp
            )
            // A null stage name shows as empty text, and maxLines = 1 keeps the header row on one
            // line.
            Text(
                text = analyze.stageName ?: "",
                color = Color(0xFF8879FF),
                fontSize = 10.sp,
                lineHeight = 13.sp,
                maxLines = 1
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        // Unlike the stage name, the description has no line limit, so it wraps, and a null
        // description renders as empty text.
        Text(
            text = analyze.stageDescr ?: "",
            color = Color(0xFF848BAB),
            fontSize = 9.sp,
            lineHeight = 12.sp
        )
    }
}
