/*
 * Uploads a chat image file through BffMediaUploader and passes each upload progress value to the
 * matching placeholder attachment in the chat UI state.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.telravio.deepattract.data.cloud.model.MediaUploadResponse
import com.telravio.deepattract.data.cloud.network.BffMediaUploader
import com.telravio.deepattract.data.model.DaAttachment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun ChatViewModel.uploadChatImageFile(
    file: File,
    model: ChatViewModel,
    placeholder: DaAttachment
): MediaUploadResponse =
    BffMediaUploader.upload(file) { progress ->
        model.viewModelScope.launch(Dispatchers.Main) {
            // Each progress value launches its own coroutine on the main dispatcher within model's
            // scope, so the list update runs on the main thread instead of inside the callback.
            model.updateChatImageProgress(progress, placeholder)
        }
    }
