/*
 * Copies the text held in a shared state to the system clipboard as plain text, then clears that
 * state, plays the default haptic feedback and shows a short toast.
 */
package com.telravio.deepattract.ui.screen.chat

import android.content.ClipData
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.toClipEntry
import com.telravio.deepattract.util.DEFAULT_HapticFeedbackType

suspend fun copyContentToClipboard(
    clipboard: Clipboard,
    hapticFeedback: HapticFeedback,
    context: Context,
    copyContent: MutableState<String>,
) {
    val clipData = ClipData.newPlainText("label", copyContent.value)
    val clipEntry = clipData.toClipEntry()
    clipboard.setClipEntry(clipEntry)
    // The state is reset only after the clip entry is set, so the copied text is read before it is
    // cleared.
    copyContent.value = ""
    hapticFeedback.performHapticFeedback(DEFAULT_HapticFeedbackType)
    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show()
}
