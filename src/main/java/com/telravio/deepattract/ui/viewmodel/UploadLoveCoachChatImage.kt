/*
 * Uploads chat images one file at a time. Each file first appears in the chat state as an
 * UPLOADING placeholder attachment. After the upload on the IO dispatcher, that entry is replaced
 * by a SUCCESS copy carrying the resolved URL and media id, or marked FAILED, and the outcome is
 * logged. Entries are found again by attrId after the upload suspends. Cancellation stops the
 * loop, while any other failure moves on to the next file.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.network.serverBaseUrl
import com.telravio.deepattract.data.cloud.debug.DebugTrace
import com.telravio.deepattract.data.model.DaAttachment
import com.telravio.deepattract.data.model.UploadStatus
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ChatViewModel.uploadLoveCoachChatImage(files: List<File>) {
    for (f in files) {
        // For example, a clock reading of 1000 gives the third file 1002, stored negated as -1002.
        val attrId = System.currentTimeMillis() + files.indexOf(f)
        val chatImg =
            DaAttachment(
                attrId = -attrId,
                _uploadStatus = UploadStatus.UPLOADING,
                _uploadProgress = 0f,
                _localUri = f.toURI().toString(),
            )
        // Appended before the upload starts, so the placeholder is visible while it runs.
        _chatUiState.value.chatImg.add(chatImg)
        try {
            val resp = withContext(Dispatchers.IO) { uploadChatImageFile(f, this@uploadLoveCoachChatImage, chatImg) }
            // Trimming the slash avoids a double slash, so "…/prod-api/" plus a null url and media
            // id 42 becomes "…/prod-api/v1/media/42".
            val base = serverBaseUrl("https://app.example:443/v2/prod-api/").trimEnd('/')
            // Relative path from the server, or the media endpoint when no url is returned
            val resolved = base + (resp.url ?: ("/v1/media/" + resp.mediaId))
            // Looked up again because the list may change while the upload suspends, and a removed
            // entry leaves idx at -1, which drops the result.
            val idx = _chatUiState.value.chatImg.indexOfFirst { it.attrId == chatImg.attrId}
            if (idx >= 0) {
                _chatUiState.value.chatImg[idx] =
                    chatImg.copy(
                        url = resolved,
                        attrKey = resp.mediaId,
                        _uploadStatus = UploadStatus.SUCCESS,
                        _uploadProgress = 1f,
                    )
            }
            DebugTrace.log(
                "H4",
                "ChatViewModel:uploadLoveCoachChatImage",
                "media_upload_ok",
                mapOf("mediaId" to resp.mediaId),
            )
        } catch (e: CancellationException) {
            // Rethrown so cancellation ends the loop instead of marking the image FAILED.
            throw e
        } catch (e: Exception) {
            val msg = e.message ?: e.javaClass.simpleName
            DebugTrace.log(
                "H4",
                "ChatViewModel:uploadLoveCoachChatImage",
                "media_upload_fail",
                mapOf("error" to msg),
            )
            val idx = _chatUiState.value.chatImg.indexOfFirst { it.attrId == chatImg.attrId}
            if (idx >= 0) {
                // Copies the current entry rather than the original placeholder, changing only the
                // status.
                _chatUiState.value.chatImg[idx] = _chatUiState.value.chatImg[idx].copy(_uploadStatus = UploadStatus.FAILED)
            }
        }
    }
}
