/*
 * Plays the default haptic feedback first and then passes the chosen input mode number on to the
 * view model, which applies the change.
 */
package com.telravio.deepattract.ui.screen.chat

import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.telravio.deepattract.ui.viewmodel.ChatViewModel
import com.telravio.deepattract.util.DEFAULT_HapticFeedbackType

suspend fun selectInputMode(
    hapticFeedback: HapticFeedback,
    viewModel: ChatViewModel,
    inputMode: Int,
) {
    hapticFeedback.performHapticFeedback(DEFAULT_HapticFeedbackType)
    viewModel.inputModeValueChange(inputMode)
}
