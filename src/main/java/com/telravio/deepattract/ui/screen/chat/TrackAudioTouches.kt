/*
 * Loops over pointer events inside a pointer input scope, handing each event and an adjusted
 * position to a callback.
 */
package com.telravio.deepattract.ui.screen.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

// Reports every pointer event with the first change's position shifted by the audio area's origin.
suspend fun AwaitPointerEventScope.trackAudioTouches(
    onTouchAudit: (PointerEvent, Offset?) -> Unit,
    audioRect: MutableState<Rect?>
) {
    // The loop has no exit condition and ends only when awaitPointerEvent throws, for example when
    // the coroutine is cancelled.
    while (true) {
        val event = awaitPointerEvent()
        // No changes gives a null position, and a null rectangle adds nothing; (10, 5) with left
        // 100 and top 200 gives (110, 205).
        val pos = event.changes.firstOrNull()?.position?.let {
            Offset(
                it.x + (audioRect.value?.left ?: 0f),
                it.y + (audioRect.value?.top ?: 0f)
            )
        }
        onTouchAudit(event, pos)
    }
}
