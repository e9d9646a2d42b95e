/*
 * Opens the archive dialog by setting its shared visibility state to true.
 */
package com.telravio.deepattract.ui.screen.chat

import androidx.compose.runtime.MutableState

internal class ShowArchiveDialogAction(
    private val showArchiveDialog: MutableState<Boolean>
) {
    operator fun invoke() {
        showArchiveDialog.value = true
    }
}
