/*
 * Sends a fixed message through the chat view model when invoked.
 */
package com.telravio.deepattract.ui.screen.chat

import com.telravio.deepattract.ui.viewmodel.ChatViewModel

private class SendMessageAction(
    private val viewModel: ChatViewModel,
    private val message: String
) {
    operator fun invoke() {
        viewModel.doSendMsg(message)
    }
}
