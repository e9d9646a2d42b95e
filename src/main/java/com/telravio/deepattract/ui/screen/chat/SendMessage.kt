/*
 * A suspending entry point that asks the view model to send the message.
 */
package com.telravio.deepattract.ui.screen.chat

import com.telravio.deepattract.ui.viewmodel.ChatViewModel

suspend fun sendMessage(viewModel: ChatViewModel) {
    viewModel.doSendMsg()
}
