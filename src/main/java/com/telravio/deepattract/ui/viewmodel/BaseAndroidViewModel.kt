/*
 * Wraps network calls and batch file uploads for the view models built on it, and reports their
 * outcome through one shared BaseUiState flow. A request goes through appHttpSender with callbacks
 * that can toggle a loading flag, route HTTP status codes to token-expiry or event handling, and
 * set an alert message. A batch upload sends all files in one multipart request, tracked by
 * negative placeholder IDs that map to a single Job. Alert and event values stay in the state
 * until the UI calls the matching clear method.
 */
package com.telravio.deepattract.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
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

/**
 * 负责提供公共的http请求和消息提示功能，简化调用方（ViewModel）
 */
open class BaseAndroidViewModel(application: Application) : AndroidViewModel(application) {
    /**负责向用户界面提供特定信息 **/
    val _baseUiState: MutableStateFlow<BaseUiState> = MutableStateFlow(BaseUiState())

    /**
     * Built with this view model as its argument, so the sender works alongside this view model's
     * state and helpers.
     */
    val appHttpSender: AppHttpSender = AppHttpSender(this)

    /**公开用户界面信息 **/
    val baseUiState: StateFlow<BaseUiState> = _baseUiState.asStateFlow()

    /**
     * 发送http请求
     *
     * @param apiFun 必填 http请求函数
     * @param loading 可选 是否显示进度条，默认 true
     * @param finalFun 可选 最终执行的回调函数，请求成功或失败都执行
     * @param failedFun 可选 失败回调函数，返回是否提示错误消息，未提供时提示
     * @param okFun 必填 成功回调函数
     */
    fun <T> requestHttp(
        apiFun: suspend () -> ApiResult<T>,
        loading: Boolean = true,
        finalFun: (() -> Unit)? = null,
        failedFun: ((ex: Exception) -> Boolean)? = null,
        okFun: (T) -> Unit
    ): Unit =
        if (loading) {
            // The flag is set before the request starts and cleared only in the final callback,
            // which also runs finalFun, so the two stay paired on success and on failure.
            _baseUiState.update { currentState -> currentState.copy(httpLoading = true) }
            appHttpSender.requestHttp(
                apiFun,
                { _baseUiState.update { currentState -> currentState.copy(httpLoading = false) };finalFun?.invoke() },
                {
                    // Only HTTP exceptions carry a status code here; other exceptions skip
                    // straight to the alert logic.
                    if (it is HttpException) {
                        // A 401 emits a token-expired event; any other HTTP code is stored as the
                        // state's event through handleEvent.
                        if (it.code() == 401) AuthEventManager.emitTokenExpired() else handleEvent(it.code())
                    }
                    // Without failedFun the error text is always shown; with it, the text is shown
                    // only when failedFun returns true.
                    if (failedFun == null) alertMessage(appHttpSender.handleError(it))
                    else {
                        if (failedFun(it)) alertMessage(appHttpSender.handleError(it))
                    }
                },
                okFun
            )
        } else appHttpSender.requestHttp(
            apiFun,
            { finalFun?.invoke() },
            {
                // Same failure routing as the loading branch, but the loading flag is never
                // touched.
                if (it is HttpException) {
                    if (it.code() == 401) AuthEventManager.emitTokenExpired() else handleEvent(it.code())
                }
                if (failedFun == null) alertMessage(appHttpSender.handleError(it))
                else {
                    if (failedFun(it)) alertMessage(appHttpSender.handleError(it))

                }
            },
            okFun
        )

    /** 处理事件 */
    fun handleEvent(errCode: Int) {
        // The code stays in the state until clearEvent resets it to null.
        _baseUiState.update { currentState -> currentState.copy(event = errCode) }
    }

    /* ========================================================================
     * 批量文件上传（直接请求版 - 合并请求）
     * 将多个文件合并为一个 MultipartBody 发送，一次请求完成
     * ======================================================================== */

    /**
     * 批量上传文件（直接请求版 - 合并请求）
     *
     * 多文件作为 List<MultipartBody.Part> 一次性发送，
     * 不再拆成多个独立请求。
     *
     * 因为是一次请求，所以：
     * - 立即全部创建占位附件（显示上传中状态）
     * - 全部成功后按顺序把占位附件的本地 URI 带到真实附件上
     *
     * @param files       要上传的文件列表
     * @param businessType 业务类型
     * @param onPlaceholdersCreated 占位附件创建回调（UI 立即添加占位项）
     * @param onBatchProgress 批量进度回调 (0~1)，合并所有文件进度
     * @param onComplete 全部上传完成回调
     * @param onFailed   上传失败回调
     */
    fun uploadFilesAsync(
        files: List<File>,
        businessType: String,
        onPlaceholdersCreated: (List<DaAttachment>) -> Unit,
        onBatchProgress: (batchProgress: Float) -> Unit,
        onComplete: (uploaded: List<DaAttachment>) -> Unit,
        onFailed: (exception: Exception, tempAttachments: List<DaAttachment>) -> Unit
    ): kotlinx.coroutines.Job {
        // 创建所有占位附件并立即回调 UI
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

        // Placeholders reach the UI before any upload work starts; their IDs are negative, such as
        // -1 and -2 for the first two files.
        onPlaceholdersCreated(placeholders)

        val totalBytes = AtomicLong(0L)
        // Computed once, before the coroutine starts, as the denominator for batch progress.
        val fileSizes = files.sumOf { it.length() }

        val job = viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    val parts = files.mapIndexed { index, file ->
                        // 进度映射：基于字节级实际进度，跨文件累计
                        val progressBody = ProgressRequestBody(
                            delegate = file.asRequestBody(),
                            onProgress = { bytesWritten, _, _ ->
                                // 已完成文件字节 + 当前文件已写字节 → 全局已写字节
                                val completedBytes = files.take(index).sumOf { it.length() }
                                totalBytes.set(completedBytes + bytesWritten)
                                if (fileSizes > 0) {
                                    // Example: files of 100 and 300 bytes, with 150 bytes of the
                                    // second written, give (100 + 150) / 400 = 0.625. With a total
                                    // of zero bytes, no progress is reported.
                                    val batchProgress = totalBytes.get().toFloat() / fileSizes
                                    onBatchProgress(batchProgress)
                                }
                            }
                        )
                        // Every file goes under the same form field, so the server receives them
                        // as one list in this request.
                        MultipartBody.Part.createFormData("files", file.name, progressBody)
                    }
                    // One request carries all the parts, so the batch succeeds or fails as a
                    // whole.
                    RetrofitClient.apiService.uploadAttachments(businessType, parts)
                }

                if (result.isSuccess) {
                    // 按索引对应占位附件，保留其本地 URI
                    val uploaded = (result.data ?: emptyList()).mapIndexed { index, attachment ->
                        if (index < placeholders.size) {
                            // Results are paired with placeholders by position; extra results keep
                            // no local URI, and missing results leave trailing placeholders
                            // without a match.
                            attachment.copy(_localUri = placeholders[index]._localUri)
                        } else attachment
                    }
                    onComplete(uploaded)
                } else {
                    // A non-success result is wrapped in ServerException and reported together
                    // with all placeholders.
                    onFailed(ServerException(result), placeholders)
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so it propagates normally and onFailed is not called
                // for a cancelled upload.
                if (e is kotlinx.coroutines.CancellationException) throw e
                onFailed(e, placeholders)
            }
        }

        // 注册所有占位 attrId → 同一个 job
        placeholders.forEach { ph ->
            _uploadJobs[ph.attrId!!] = job
        }
        // Runs on completion, failure or cancellation alike, dropping every placeholder ID of the
        // batch from the map.
        job.invokeOnCompletion {
            placeholders.forEach { ph ->
                _uploadJobs.remove(ph.attrId)
            }
        }

        return job
    }

    /* ========================================================================
     * 上传任务管理（统一取消机制）
     * 通过 attrId 管理取消
     * ======================================================================== */

    /** 当前活动的上传 Job，key = 占位附件 ID（attrId） */
    private val _uploadJobs = mutableMapOf<Long, kotlinx.coroutines.Job>()

    /**
     * The counter lives in the companion object, so placeholder IDs are shared by all instances
     * and are never reused within a process.
     */
    companion object {
        // 负数占位 ID，从 -1 开始递减
        private val placeholderIdCounter = AtomicLong(-1L)
    }

    /**
     * 取消指定 attrId 的上传任务
     */
    fun cancelUploadJob(attachmentId: Long?) {
        if (attachmentId == null) return
        // Every placeholder of a batch maps to the same Job, so cancelling one ID cancels the
        // whole batch; the other IDs are removed by the completion handler.
        _uploadJobs.remove(attachmentId)?.cancel()
    }

    /** 取消所有激活的上传 Job（ViewModel 销毁时自动调用） */
    fun cancelAllUploadJobs() {
        // Cancels every registered Job, then empties the map.
        _uploadJobs.values.forEach { it.cancel() }
        _uploadJobs.clear()
    }

    override fun onCleared() {
        super.onCleared()
        // Runs after the base cleanup so no upload outlives this view model.
        cancelAllUploadJobs()
    }

    /**
     * 提示消息信息
     * @param msg 消息信息
     */
    fun alertMessage(msg: String) {
        // Replaces any unshown message, so only the latest one is kept.
        _baseUiState.update { currentState -> currentState.copy(alertMessage = msg) }
    }

    /**
     * 消息提示完后，调用此方法**必须**清理提示信息，避免二次提示
     */
    fun clearAlertMessage() {
        // Setting null keeps a collector that sees the same state again from showing the message
        // twice.
        _baseUiState.update { currentState -> currentState.copy(alertMessage = null) }
    }

    fun clearEvent() {
        // Resets the code stored by handleEvent so the same event is not handled again.
        _baseUiState.update { currentState -> currentState.copy(event = null) }
    }

}
