/*
 * Stand-in for the wheel picker library com.commandiron:WheelPickerCompose (served only by JitPack, not by a
 * registry that this build reaches): the members that the app calls, written for this project.
 */
package com.commandiron.wheel_picker_compose.core

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** How the band behind the selected row looks. */
data class SelectorProperties(
    val enabled: Boolean,
    val shape: Shape,
    val color: Color,
    val border: BorderStroke?,
)

object WheelPickerDefaults {
    fun selectorProperties(
        enabled: Boolean = true,
        shape: Shape = RoundedCornerShape(16.dp),
        color: Color = Color(0x338879FF),
        border: BorderStroke? = null,
    ): SelectorProperties = SelectorProperties(enabled, shape, color, border)
}
