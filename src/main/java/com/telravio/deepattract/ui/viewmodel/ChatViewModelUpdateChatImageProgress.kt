/*
 * Sets the upload progress on the chatImg attachment whose attrId matches the placeholder by
 * swapping in a copy; an unmatched placeholder changes nothing.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.DaAttachment

fun ChatViewModel.updateChatImageProgress(progress: Float, placeholder: DaAttachment) {
    _chatUiState.value.chatImg.let { list ->
        val idx = list.indexOfFirst { a -> a.attrId == placeholder.attrId }
        if (idx >= 0) {
            _chatUiState.value.chatImg[idx] = list[idx].copy(
                _uploadProgress = progress
            )
        }
    }
}
