/*
 * Defines the user screen's risk row and two helpers for the relationship card. The row shows a
 * small dark dot followed by a text label. One helper opens an analysis result by its id, and the
 * other draws the card's white rounded outline. None of them keeps state.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.telravio.deepattract.data.model.ArchiveAnalyze

/*
 * Part of the UserScreen file: helpers for the relationship card's navigation and
 * drawing, and the risk row composable that shows a label next to a small dot marker.
 */

@Composable
fun UserScreenAnalyzeRiskRow(label: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Padding is applied before size, so the dot takes an 18dp square (6+6+6) but paints only
        // a 6dp circle, which spaces it from the text.
        Box(
            modifier = Modifier
                .padding(6.dp)
                .size(6.dp)
                .background(Color(0xFF252366), CircleShape)
        )
        // With weight(1f) the label takes the rest of the row and wraps inside it instead of
        // widening the row.
        Text(
            text = label,
            color = Color(0xFF252366),
            fontSize = 12.sp,
            lineHeight = 18.sp,
            modifier = Modifier.weight(1f)
        )
    }
}

internal fun openRelationshipAnalyze(controller: NavHostController, analyze: ArchiveAnalyze) {
    // The id text replaces the placeholder, so id 42 gives "archiveAnalyzeResult/42".
    controller.navigate("archiveAnalyzeResult/{analyzeId}".replace("{analyzeId}", analyze.analyzeId.toString()))
}

internal fun drawRelationshipCardOutline(drawBehind: DrawScope) {
    // Running toPx inside the scope converts the dp values with that scope's density, so the
    // corner and stroke keep the same physical size on every screen.
    drawBehind.drawRoundRect(
        color = Color.White,
        cornerRadius = CornerRadius(drawBehind.run { 8.dp.toPx() }),
        style = Stroke(drawBehind.run { 1.dp.toPx() })
    )
}
