/*
 * Sends a fixed message through the chat view model, playing the default haptic feedback first so
 * the tap is felt before sending.
 */
package com.telravio.deepattract.ui.screen.chat

import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.telravio.deepattract.ui.viewmodel.ChatViewModel
import com.telravio.deepattract.util.DEFAULT_HapticFeedbackType

internal class SendMessageHapticAction(
    private val hapticFeedback: HapticFeedback,
    private val viewModel: ChatViewModel,
    private val message: String
) {
    operator fun invoke() {
        hapticFeedback.performHapticFeedback(DEFAULT_HapticFeedbackType)
        viewModel.doSendMsg(message)
    }
}
