/*
 * Holds the feedback form as one immutable state in a StateFlow, and every edit replaces it
 * through update and copy. Attachment uploads go through the base class's uploadFilesAsync. Its
 * callbacks add placeholder items, write progress, swap in the results and mark failures in the
 * same attachment list. The retry path removes an attachment and uploads its local file again.
 * Submission is only sent once every attachment reports SUCCESS, and it posts whatever the state
 * holds when the request runs.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.telravio.deepattract.data.model.DaAttachment
import com.telravio.deepattract.data.model.DictData
import com.telravio.deepattract.data.model.SubmitFeedbackVO
import com.telravio.deepattract.data.model.UploadStatus
import com.telravio.deepattract.data.network.RetrofitClient
import com.telravio.deepattract.util.findInSet
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.File

/**
 * 意见反馈界面的 ViewModel，管理表单状态、附件上传、字典加载和提交。
 *
 * 继承 [BaseViewModel] 获取网络请求和通用文件上传能力，额外实现意见反馈特有的业务逻辑：
 * 提交前检查所有附件上传完成状态、根据反馈类型（意见/投诉）加载不同的子类型字典、失败附件重试等。
 */
class FeedbackViewModel : BaseViewModel() {

    // ── 管理 FeedbackViewModel 的可改变状态 ───────────
    private val _uiState = MutableStateFlow(FeedbackUiState())
    /**
     * Read-only view for the UI; only this class writes through _uiState.
     */
    val uiState: StateFlow<FeedbackUiState> = _uiState.asStateFlow()

    /**
     * 切换子类型的选中状态：已在逗号分隔的集合中则移除，否则追加到末尾。
     */
    fun updateSubtype(data: DictData) {
        val subtype = _uiState.value.data.subtype
        // Toggle example: with subtype "a,b", toggling "a" when findInSet reports it present gives
        // "b", while toggling "c" gives "a,b,c". From an empty string, "c" is added without a
        // leading comma.
        val newVal = if (subtype.findInSet(data.dictValue)) {
            subtype.split(",").filter { it != data.dictValue }.joinToString(",")
        } else {
            "${subtype}${if (subtype.isEmpty()) "" else ","}${data.dictValue}"
        }

        _uiState.update {
            it.copy(
                data = it.data.copy(
                    subtype = newVal
                )
            )
        }
    }


    /**
     * Changes only the type; subtype and typeList are left as they are, so loadTypeList must be
     * called separately to refresh the choices.
     */
    fun setType(type: String) {
        _uiState.update {
            it.copy(
                data = it.data.copy(
                    type = type
                )
            )
        }
    }

    // ── 填写内容 ────────────────────
    fun updateContent(content: String) {
        _uiState.update {
            it.copy(
                data = it.data.copy(
                    content = content
                )
            )
        }
    }

    /**
     * 先取消该附件可能正在进行的上传任务，再将其从附件列表中移除。
     */
    fun removeAttachment(data: DaAttachment) {
        cancelUploadJob(data.attrId)
        _uiState.update {
            it.copy(
                data = it.data.copy(
                    attachments = it.data.attachments.filter { it != data },
                )
            )
        }
    }

    // ══════════════════════════════════════════
    // 附件上传
    /**
     * 上传反馈附件：先插入占位项，上传中更新进度，成功时按本地 URI 替换占位项，失败时将占位项标记为失败。
     */
    fun uploadFbAttachment(files: List<File>) {
        // onBatchProgress writes the same percentage to every attachment still uploading. onComplete
        // matches results to attachments by non-null _localUri, so an attachment without a local
        // URI is never replaced.
        uploadFilesAsync(
            files = files,
            businessType = "da_feedback",
            onPlaceholdersCreated = { list -> _uiState.update { it.copy(data = it.data.copy(attachments = it.data.attachments + list)) } },
            onBatchProgress = { pct -> _uiState.update { s ->
                s.copy(data = s.data.copy(attachments = s.data.attachments.map { if (it.isUploading) it.copy(_uploadProgress = pct) else it }))
            } },
            onComplete = { list -> _uiState.update { s ->
                s.copy(data = s.data.copy(attachments = s.data.attachments.map { att ->
                    list.firstOrNull { it._localUri != null && it._localUri == att._localUri } ?: att
                }))
            } },
            onFailed = { _, reset -> _uiState.update { s ->
                s.copy(data = s.data.copy(attachments = s.data.attachments.map {
                    // Failed items are matched by attrId, so every placeholder in the reset list
                    // is marked FAILED and the others are kept unchanged.
                    if (reset.any { r -> r.attrId == it.attrId }) it.copy(_uploadStatus = UploadStatus.FAILED) else it
                }))
            } },
        )
    }

    // ── 重试附件上传：移除旧项后重新上传本地文件 ──
    fun retryFbAttachment(attachment: DaAttachment) {
        // An attachment without a local URI cannot be retried, and the call does nothing.
        val localUri = attachment._localUri ?: return
        // A malformed URI string also ends the retry silently.
        val file = try { java.io.File(java.net.URI(localUri)) } catch (_: Exception) { return }

        // If the file no longer exists, the failed attachment stays in the list and will keep
        // blocking submit until it is removed.
        if (file.exists()) {
            removeAttachment(attachment)
            uploadFbAttachment(listOf(file))
        }
    }

    // ══════════════════════════════════════════
    // 类型识别字典
    /**
     * 按反馈类型（意见/投诉）加载对应的子类型字典列表。
     */
    fun loadTypeList(type: String) {
        // Any type other than "opinion" loads the complaint subtype dictionary. A null response
        // clears the list to empty.
        requestHttp(
            apiFun = { RetrofitClient.apiService.listDictByType(if (type == "opinion") "feedback_opinion_subtype" else "feedback_complain_subtype") },
            okFun = { data ->
                _uiState.update { it.copy(
                    typeList = data ?: emptyList()
                ) }
            },
        )
    }

    // ── 联系方式 ────────────
    fun changeContact(text: String) {
        _uiState.update {
            it.copy(
                data = it.data.copy(
                    contact = text
                )
            )
        }
    }

    // 提交反馈；所有附件上传成功后才允许提交
    fun submit(submitEnd: () -> Unit) {
        val arr = _uiState.value.data.attachments
        // An empty attachment list passes this check. Any item still uploading or marked FAILED
        // stops submission with a message.
        for (item in arr) {
            if (item._uploadStatus != UploadStatus.SUCCESS) {
                alertMessage("请等待图片上传完成")
                return
            }
        }

        requestHttp(
            apiFun = { RetrofitClient.apiService.submitFeedback(_uiState.value.data) },
            okFun = { _ ->
                viewModelScope.launch {
                    // The success text follows the current type: "opinion" gets one message and
                    // any other type gets the report message. submitEnd runs 500 ms after the
                    // message is raised.
                    alertMessage(if (_uiState.value.data.type == "opinion") "反馈成功" else "举报成功")
                    delay(500)
                    submitEnd()
                }
            }
        )
    }
}
