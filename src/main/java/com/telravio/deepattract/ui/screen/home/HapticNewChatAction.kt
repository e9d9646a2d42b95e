/*
 * Plays the default haptic feedback and then asks the chat view model to create a new chat
 * session, as one suspending action.
 */
package com.telravio.deepattract.ui.screen.home

import androidx.compose.ui.hapticfeedback.HapticFeedback

import com.telravio.deepattract.ui.viewmodel.ChatViewModel
import com.telravio.deepattract.util.DEFAULT_HapticFeedbackType

class HapticNewChatAction(
    private val hapticFeedback: HapticFeedback,
    private val chatViewModel: ChatViewModel
) : suspend () -> Unit by {
    hapticFeedback.performHapticFeedback(DEFAULT_HapticFeedbackType)
    /**
     * Runs only after the haptic call returns, so feedback is given even if session creation
     * throws.
     */
    chatViewModel.createNewChatSession()
}
