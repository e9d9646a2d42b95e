/*
 * Opens the picker menu only when no message is being sent and fewer than nine images are
 * attached; otherwise it shows an alert through the view model and returns.
 */
package com.telravio.deepattract.ui.screen.chat

import androidx.compose.runtime.State
import com.telravio.deepattract.ui.component.ImagePickerController
import com.telravio.deepattract.ui.viewmodel.ChatUiState
import com.telravio.deepattract.ui.viewmodel.ChatViewModel

suspend fun openImagePicker(
    viewModel: ChatViewModel,
    pickerController: ImagePickerController,
    chatUiState: State<ChatUiState>,
) {
    val chatUiStateRead = chatUiState.value
    if (chatUiStateRead.msgSending != null) {
        viewModel.alertMessage("消息接收中")
        return
    }
    // With 9 images attached this is 0 and the alert fires; with 7 it is 2 and the menu opens.
    val canSelectNum = 9 - chatUiStateRead.chatImg.size
    if (canSelectNum <= 0) {
        viewModel.alertMessage("最多上传9张图片")
        return
    }
    pickerController.showMenu()
}
