/*
 * Finishes a sheet dismissal: only while the dismissing flag is set, it slides the sheet offset to
 * screen height over 300 ms, then calls onDismiss.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

suspend fun dismissSheet(
    isDismissing: MutableState<Boolean>,
    sheetOffset: Animatable<Float, AnimationVector1D>,
    screenHeightPx: Float,
    onDismiss: () -> Unit
) {
    if (isDismissing.value) {
        sheetOffset.animateTo(screenHeightPx, animationSpec = tween(300))
        // Runs only after animateTo returns, so a cancelled animation skips the callback.
        onDismiss()
    }
}
