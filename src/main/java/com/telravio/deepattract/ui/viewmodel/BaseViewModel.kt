/*
 * Gives screens a shared view model base that turns network calls into UI state, and runs batch
 * multipart file uploads that can be cancelled. A request sets the loading flag, runs through the
 * HTTP sender, clears the flag in the final step, and turns failures into an auth-expiry signal,
 * an error-code event or an alert message. An upload first hands back placeholder attachments,
 * then reports combined byte progress, then merges the server results with the local file URIs.
 * Each placeholder id points to the same upload job until that job finishes.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telravio.deepattract.app.AppHttpSender
import com.telravio.deepattract.app.ServerException
import com.telravio.deepattract.data.local.AuthEventManager
import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.DaAttachment
import com.telravio.deepattract.data.model.UploadStatus
import com.telravio.deepattract.data.network.RetrofitClient
import com.telravio.deepattract.util.ProgressRequestBody
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException

open class BaseViewModel : ViewModel() {

    val _baseUiState = MutableStateFlow(BaseUiState())
    val appHttpSender = AppHttpSender(this)

    val baseUiState: StateFlow<BaseUiState> = _baseUiState.asStateFlow()

    /**
     * The loading flag is turned on only when loading is true, and the final step turns it off
     * under the same condition. An HTTP 401 emits token expiry and sets no event. Any other HTTP
     * code becomes an event, while non-HTTP errors set none.
     */
    fun <T> requestHttp(
        apiFun: suspend () -> ApiResult<T>,
        loading: Boolean = true,
        finalFun: (() -> Unit)? = null,
        failedFun: ((Exception) -> Boolean)? = null,
        okFun: (T) -> Unit,
    ) {
        if (loading) _baseUiState.update { it.copy(httpLoading = true) }
        appHttpSender.requestHttp(
            apiFun = apiFun,
            finalFun = {
                if (loading) _baseUiState.update { it.copy(httpLoading = false) }
                finalFun?.invoke()
            },
            failedFun = { e ->
                if (e is HttpException) {
                    if (e.code() == 401) {
                        AuthEventManager.emitTokenExpired()
                    } else handleEvent(e.code())
                }
                if (failedFun?.invoke(e) != false)
                    alertMessage(appHttpSender.handleError(e))
            },
            okFun = okFun,
        )
    }

    fun handleEvent(errCode: Int) {
        _baseUiState.update { it.copy(event = errCode) }
    }

    private val _uploadJobs = mutableMapOf<Long, Job>()

    fun uploadFilesAsync(
        files: List<File>,
        businessType: String,
        onPlaceholdersCreated: (List<DaAttachment>) -> Unit,
        onBatchProgress: (Float) -> Unit,
        onComplete: (List<DaAttachment>) -> Unit,
        onFailed: (Exception, List<DaAttachment>) -> Unit
    ): Job {
        // Placeholders take negative ids from the shared counter, so a batch of two files started
        // first gets -1 and -2.
        val placeholders = files.map { file ->
            DaAttachment(
                attrId = placeholderIdCounter.getAndDecrement(),
                attrName = file.name,
                businessType = businessType,
                _uploadStatus = UploadStatus.UPLOADING,
                _uploadProgress = 0f,
                _localUri = file.toURI().toString()
            )
        }
        // This runs synchronously, before the upload coroutine starts, so callers can show the
        // placeholders right away.
        onPlaceholdersCreated(placeholders)

        val totalBytes = AtomicLong(0)
        val totalFileBytes = files.sumOf { it.length() }

        val job = viewModelScope.launch {
            try {
                val serverFiles = withContext(Dispatchers.IO) {
                    val parts = files.mapIndexed { index, file ->
                        val fileRequestBody = file.asRequestBody()
                        val progressRequestBody = ProgressRequestBody(fileRequestBody) { written, _, _ ->
                            val fileWritten = files.take(index).sumOf { it.length() } + written
                            totalBytes.set(fileWritten)
                            // If every file is empty, no progress is reported, which avoids
                            // dividing by zero.
                            if (totalFileBytes > 0) {
                                onBatchProgress(totalBytes.get().toFloat() / totalFileBytes)
                            }
                        }
                        MultipartBody.Part.createFormData("files", file.name, progressRequestBody)
                    }
                    RetrofitClient.apiService.uploadAttachments(businessType, parts)
                }

                if (serverFiles.isSuccess) {
                    // Server results are matched to placeholders by position, and any extra
                    // results keep their own local URI.
                    val merged = (serverFiles.data ?: emptyList()).mapIndexed { index, att ->
                        if (index < placeholders.size) {
                            att.copy(_localUri = placeholders[index]._localUri)
                        } else att
                    }
                    onComplete(merged)
                } else {
                    onFailed(ServerException(serverFiles), placeholders)
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that a cancelled upload ends the coroutine and is
                // not reported through onFailed.
                if (e is CancellationException) throw e
                onFailed(e, placeholders)
            }
        }

        // All ids in a batch share one job, so cancelling any one id cancels the whole batch.
        files.forEachIndexed { index, _ ->
            _uploadJobs[placeholders[index].attrId!!] = job
        }

        job.invokeOnCompletion {
            placeholders.forEach { _uploadJobs.remove(it.attrId) }
        }
        return job
    }

    /**
     * Only this id's map entry is removed here; the completion handler removes the other ids of
     * the batch.
     */
    fun cancelUploadJob(attachmentId: Long?) {
        attachmentId?.let { _uploadJobs.remove(it)?.cancel() }
    }

    fun cancelAllUploadJobs() {
        _uploadJobs.values.forEach { it.cancel() }
        _uploadJobs.clear()
    }

    override fun onCleared() {
        super.onCleared()
        cancelAllUploadJobs()
    }

    fun alertMessage(msg: String) {
        _baseUiState.update { it.copy(alertMessage = msg) }
    }

    /**
     * StateFlow drops updates equal to the current value, so clearing after display lets the same
     * message trigger again.
     */
    fun clearAlertMessage() {
        _baseUiState.update { it.copy(alertMessage = null) }
    }

    fun clearEvent() {
        _baseUiState.update { it.copy(event = null) }
    }

    companion object {
        /**
         * The counter lives in the companion object, so ids keep counting down across all view
         * model instances.
         */
        private val placeholderIdCounter = AtomicLong(-1L)
    }
}
