/*
 * Draws one dictionary option as a pill-shaped chip whose fill, border and text colour all follow
 * selected. It holds no state, so the caller decides selection and handles onClick.
 */
package com.telravio.deepattract.ui.screen.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.data.model.DictData
import com.telravio.deepattract.util.noRippleClickable

/** A choice chip of a dictionary option, filled while selected. */
@Composable
fun KnowStyleItem(item: DictData, selected: Boolean, onClick: () -> Unit) {
    // RoundedCornerShape(50) means 50 percent corners, so the ends stay fully round at any chip
    // height.
    val shape = RoundedCornerShape(50)
    // Clickable comes before padding, so the padded area around the label is part of the tap
    // target.
    Text(
        text = item.dictLabel,
        color = if (selected) Color.White else Color(0xFF252366),
        fontSize = 13.sp,
        modifier = Modifier
            .background(if (selected) Color(0xFF8879FF) else Color.White, shape)
            .border(1.dp, if (selected) Color(0xFF8879FF) else Color(0xFFE1E0F5), shape)
            .noRippleClickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp),
    )
}
