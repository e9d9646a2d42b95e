/*
 * A suspending wrapper that asks the view model to list the current user's archive.
 */
package com.telravio.deepattract.ui.screen.chat

import com.telravio.deepattract.ui.viewmodel.ChatViewModel

suspend fun loadUserArchive(viewModel: ChatViewModel) {
    viewModel.listCurUserArchive()
}
