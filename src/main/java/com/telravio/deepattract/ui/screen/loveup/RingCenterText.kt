/*
 * Supplies drawing and layout helpers for a ring-chart screen, plus one-line selectors that each
 * pass a fixed C_SICDim constant to the view model's changeEnum. The outline helper extends
 * DrawScope, so it must run inside a draw block. The label extends BoxScope, so it can only be
 * placed inside a Box, whose centre it aligns to.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.data.model.C_SICDim
import com.telravio.deepattract.ui.viewmodel.LoveUpSICDetailViewModel

// This file holds one section of the Love Up SIC detail screen: the white rounded
// outline drawn behind an element, the centred score label inside the ring chart,
// and the handlers that switch the selected SIC dimension in the view model.
internal fun DrawScope.drawWhiteRoundedOutline() {
    // Converting dp to pixels with the scope's density keeps the corner size physically constant
    // across screens.
    val radius = 8.dp.toPx()
    // With no topLeft or size given, the rectangle spans the whole draw area, so half of the
    // centred stroke lies past the bounds and may be clipped.
    drawRoundRect(
        color = Color.White,
        cornerRadius = CornerRadius(radius),
        style = Stroke(width = 1.dp.toPx()),
    )
}

@Composable
internal fun BoxScope.RingCenterText(score: String) {
    // Each child's alignByBaseline overrides Top, so the 40sp score and the 16sp suffix share a
    // text baseline.
    Row(
        modifier = Modifier.align(Alignment.Center),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = score,
            color = Color(0xFF8879FF),
            fontSize = 40.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.alignByBaseline()
        )
        // The score string is shown exactly as passed, with no formatting or range check against
        // this fixed denominator.
        Text(
            text = "/100",
            color = Color(0xFF252366),
            fontSize = 16.sp,
            modifier = Modifier.alignByBaseline()
        )
    }
}

/**
 * The six selectors differ only in the constant they pass.
 */
internal fun selectChatDimension(model: LoveUpSICDetailViewModel) {
    model.changeEnum(C_SICDim.chat)
}

internal fun selectAttractionDimension(model: LoveUpSICDetailViewModel) {
    model.changeEnum(C_SICDim.attraction)
}

internal fun selectMindsetDimension(model: LoveUpSICDetailViewModel) {
    model.changeEnum(C_SICDim.mindset)
}

internal fun selectEmotionalValueDimension(model: LoveUpSICDetailViewModel) {
    model.changeEnum(C_SICDim.emotional_value)
}

internal fun selectDatingDimension(model: LoveUpSICDetailViewModel) {
    model.changeEnum(C_SICDim.dating)
}

internal fun selectImageDimension(model: LoveUpSICDetailViewModel) {
    model.changeEnum(C_SICDim.image)
}
