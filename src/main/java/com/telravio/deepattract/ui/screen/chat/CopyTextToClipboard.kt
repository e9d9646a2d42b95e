/*
 * Puts the held text on the system clipboard as a plain-text clip, and each call to copy replaces
 * whatever entry was there before.
 */
package com.telravio.deepattract.ui.screen.chat

import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.toClipEntry

internal class CopyTextToClipboard(
    private val clipboardManager: Clipboard,
    private val text: String,
) {
    suspend fun copy() {
        val clipData = android.content.ClipData.newPlainText("label", text)
        clipboardManager.setClipEntry(clipData.toClipEntry())
    }
}
