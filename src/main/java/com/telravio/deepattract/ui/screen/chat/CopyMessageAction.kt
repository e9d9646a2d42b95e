/*
 * Copies a fixed message to the system clipboard as plain text under a generic label; invoke must
 * run inside a coroutine.
 */
package com.telravio.deepattract.ui.screen.chat

import android.content.ClipData
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.toClipEntry

internal class CopyMessageAction(
    private val clipboardManager: Clipboard,
    private val message: String
) {
    suspend operator fun invoke() {
        val data = ClipData.newPlainText("label", message)
        clipboardManager.setClipEntry(data.toClipEntry())
    }
}
