/*
 * Turns horizontal drags over the player into seeks. While a drag is active, a preview progress in
 * 0..1 follows the finger, and the player is asked to seek only on release. The caller shares
 * Compose state with this handler: the current progress seeds the preview, isSeekDragging marks an
 * active drag, and dragAreaWidth must hold a positive width before drags have any effect.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

/** Horizontal-drag seek gesture handler for the player's pointer input. */
private class VodPlayerSeekGestureHandler(
    private val progressState: State<Float>,
    private val isSeekDragging: MutableState<Boolean>,
    private val seekDragProgress: MutableFloatState,
    private val controllerState: State<VodPlayerController?>,
    private val maxProgress: Long,
    private val dragAreaWidth: MutableFloatState,
) {
    /**
     * Runs inside a pointerInput block and suspends while gestures are being detected.
     */
    suspend operator fun invoke(scope: PointerInputScope) {
        // A full-width drag moves progress by the scale factor. A 300000 ms video gives 300/600 =
        // 0.5, which is clamped to 0.4. A 60000 ms video gives 0.1, which is raised to 0.15.
        scope.detectHorizontalDragGestures(
            onDragStart = {
                isSeekDragging.value = true
                seekDragProgress.floatValue = progressState.value
            },
            onDragEnd = {
                if (isSeekDragging.value) {
                    // A cancelled drag never reaches this, so its preview is thrown away. A null
                    // controller also drops the seek.
                    controllerState.value?.seekTo(seekDragProgress.floatValue)
                }
                isSeekDragging.value = false
            },
            onDragCancel = {
                isSeekDragging.value = false
            },
            onHorizontalDrag = { change, dragAmount ->
                change.consume()
                val width = dragAreaWidth.floatValue
                if (width <= 0f) return@detectHorizontalDragGestures
                val maxVideoDurationSeconds = maxProgress / 1000f
                val maxSeekSeconds = 600f
                val scaleFactor = (maxVideoDurationSeconds / maxSeekSeconds).coerceIn(0.15f, 0.4f)
                val progressDelta = dragAmount / width * scaleFactor
                val newProgress = (seekDragProgress.floatValue + progressDelta).coerceIn(0f, 1f)
                seekDragProgress.floatValue = newProgress
            },
        )
    }
}
