/*
 * Renders the drawer row for the session at one index of a lazy list. It reads the history mode,
 * the edit selection and the current-chat flag from the UI state and passes them, with a click
 * handler, to the ChatSession composable. In mode 0 a click opens the session and closes the
 * drawer; in any other mode it goes to editModeSelectSession.
 */
package com.telravio.deepattract.ui.screen.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.telravio.deepattract.data.model.ChatSession
import com.telravio.deepattract.ui.viewmodel.ChatUiState
import com.telravio.deepattract.ui.viewmodel.ChatViewModel

class DrawerSessionItemContent(
    private val items: List<ChatSession>,
    private val chatUiState: State<ChatUiState>,
    private val chatViewModel: ChatViewModel,
    private val closeDraw: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or this throws.
        val session = items[index]
        val tmpMode = chatUiState.value.historySessionMode
        val select = chatUiState.value.isEditSelected(session.id)
        val current = chatUiState.value.isCurrentChat(session.id)
        // Keying remember on the session gives a reused row a new handler once it shows another
        // session.
        val clickCallBack = remember(chatUiState, chatViewModel, session, closeDraw) {
            {
                // the mode is read again at click time
                if (chatUiState.value.historySessionMode == 0) {
                    chatViewModel.selectCurSession(session)
                    closeDraw.invoke()
                } else {
                    chatViewModel.editModeSelectSession(session)
                }
            }
        }
        ChatSession(session, tmpMode, select, current, clickCallBack)
    }
}
