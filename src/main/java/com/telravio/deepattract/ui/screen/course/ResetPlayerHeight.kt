/*
 * Restores the shared player height to its full original value.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.runtime.MutableFloatState

internal fun resetPlayerHeight(originalHeightPx: Float, playerHeightState: MutableFloatState) {
    playerHeightState.floatValue = originalHeightPx
}
