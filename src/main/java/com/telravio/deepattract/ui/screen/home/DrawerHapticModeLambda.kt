/*
 * Suspend callback that gives the default haptic feedback and then asks the view model to switch
 * the session mode to 1.
 */
package com.telravio.deepattract.ui.screen.home

import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.telravio.deepattract.ui.viewmodel.ChatViewModel
import com.telravio.deepattract.util.DEFAULT_HapticFeedbackType

internal class DrawerHapticModeLambda(private val hapticFeedback: HapticFeedback, private val chatViewModel: ChatViewModel) :
    suspend () -> Unit {
    override suspend operator fun invoke() {
        hapticFeedback.performHapticFeedback(DEFAULT_HapticFeedbackType)
        // The feedback is fired before the mode change.
        chatViewModel.changeSessionMode(1)
    }
}
