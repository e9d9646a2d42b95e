package com.telravio.deepattract.ui.component

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.unit.IntOffset

import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.utils.getUnescapedTextInNode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.roundToInt

/**
 * 点击手势内发生的事情
 *
 * 1. 我们等待第一次按下（获得一根手指）。
 * 2. 我们启动一个协程，延时 longPressTimeoutMillis，
 *    如果在那个时间内没有抬起手指。
 * 3. 长按超时后，协程会以目标在窗口中的位置加上按下位置调用 onTap。
 *    否则，我们什么都不做。
 * 4. 然后我们等待手指抬起或取消，
 *    我们取消后台协程。
 */
private suspend fun AwaitPointerEventScope.tapGesture(
    scope: CoroutineScope,
    targetCoordinates: MutableState<LayoutCoordinates?>,
    onTap: (String, String, IntOffset) -> Unit,
    model: MarkdownComponentModel
) {
    val wasDown = awaitFirstDown()

    var wasLongPressed = false
    // Launched in the outer scope so the timer keeps running while this scope waits for the finger
    // to lift. onTap fires only if the press outlasts the long-press timeout.
    val longerAwaitJob: Job = scope.launch {
        delay(viewConfiguration.longPressTimeoutMillis)
        wasLongPressed = true
        // Nothing is reported if the target has no coordinates yet.
        targetCoordinates.value?.boundsInWindow()?.let { bounds ->
            val x = bounds.left.roundToInt()
            val y = bounds.top.roundToInt()
            // The offset is the bounds' top-left plus the local press point, for example left 10.4
            // and x 20.6 give 10 + 21 = 31.
            val offset = IntOffset(
                x = x + wasDown.position.x.roundToInt(),
                y = y + wasDown.position.y.roundToInt(),
            )
            onTap(
                model.content,
                model.node.getUnescapedTextInNode(model.content),
                offset
            )
        }
    }

    waitForUpOrCancellation()
    longerAwaitJob.cancel()
}
