/*
 * Builds a pointer-input block for vertical sheet drags: each drag moves the offset, and on
 * release the sheet either gets the dismissing flag or animates back to zero over 200 ms.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun sheetVerticalDragHandler(
    sheetOffset: Animatable<Float, AnimationVector1D>,
    dismissThresholdPx: Float,
    isDismissing: MutableState<Boolean>,
    scope: CoroutineScope
): suspend PointerInputScope.() -> Unit = {
    detectVerticalDragGestures(
        onDragEnd = {
            if (sheetOffset.value > dismissThresholdPx) {
                // Only the flag is set here; dismissSheet performs the slide-out once it sees the
                // flag.
                isDismissing.value = true
            } else {
                scope.launch {
                    sheetOffset.animateTo(0f, animationSpec = tween(200))
                }
            }
        },
        onDragCancel = {
            scope.launch {
                sheetOffset.animateTo(0f, animationSpec = tween(200))
            }
        }
    ) { change, dragAmount ->
        change.consume()
        // Downward drags always apply, but upward drags apply only while the sheet is pulled down,
        // clamped at 0; offset 10 with drag -30 snaps to 0.
        if (dragAmount >= 0 || sheetOffset.value > 0f) {
            scope.launch {
                sheetOffset.snapTo((sheetOffset.value + dragAmount).coerceAtLeast(0f))
            }
        }
    }
}
