/*
 * Suspend callback that opens the delete confirmation dialog only when some session is selected;
 * with an empty selection it does nothing.
 */
package com.telravio.deepattract.ui.screen.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.telravio.deepattract.ui.viewmodel.ChatUiState

internal class DrawerDeleteDialogLambda(
    private val chatUiState: State<ChatUiState>,
    private val showDelDialog: MutableState<Boolean>
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        if (!chatUiState.value.selectedSession.isEmpty()) {
            showDelDialog.value = true
        }
    }
}
