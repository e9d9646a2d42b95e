/*
 * Drives the screen that uploads chat screenshots and asks for an archive analysis. Archive data,
 * the attachment list, a progress stage and the result id all live in one state flow, and the
 * attachment list is changed in place. Uploads go through uploadFilesAsync, whose callbacks add
 * placeholders, update progress and then swap in finished or failed items. startAnalyze runs a
 * timed stage animation from 1 to 5 alongside the analyze request; stage 6 is set by whichever
 * side finishes second.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.lifecycle.viewModelScope

import com.telravio.deepattract.data.model.ArchiveAnalyzeReq
import com.telravio.deepattract.data.model.DaAttachment
import com.telravio.deepattract.data.model.UploadStatus
import com.telravio.deepattract.data.network.RetrofitClient

import java.io.File
import java.net.URI

import kotlin.random.Random

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 上传截图分析页VM
 * 
 */
class ArchiveUploadImageViewModel: BaseViewModel() {
    private var archiveId: Long? = null
    
    private val _uiState = MutableStateFlow(ArchiveUploadImageUiState())
    val uiState: StateFlow<ArchiveUploadImageUiState> = _uiState.asStateFlow()

    private var timerJob: Job? = null

    /**
     * 获取档案信息
     * 
     */
    fun loadArchiveInfo(archiveId: Long) {
        // Requests the archive only when the given id differs from the held archiveId; the
        // response replaces data in the state.
        if (this.archiveId == null || archiveId != this.archiveId) {
            requestHttp(
                apiFun = { RetrofitClient.apiService.getArchive(archiveId) },
                okFun = { vo -> _uiState.update { it.copy( data = vo ) } }
            )
        }
    }

    fun rmImage(attachment: DaAttachment) {
        // Cancels the upload keyed by attrId before the item leaves the list.
        cancelUploadJob(attachment.attrId)
        _uiState.value.attachments.remove(attachment)
    }

    /**
     * 上传攻略图片
     *
     */
    fun uploadAttachment(files: List<File>) {
        // The first callback appends placeholders, the second applies the batch-wide percentage to
        // every uploading item, the third matches finished items by local URI, and the fourth
        // matches failed items by attrId.
        uploadFilesAsync(
            files = files,
            businessType = "da_archive_analyze",
            onPlaceholdersCreated = { _uiState.value.attachments.addAll(it) },
            onBatchProgress = { pct ->
                _uiState.value.attachments.filter { it.isUploading }.forEach { rm ->
                    val pos = _uiState.value.attachments.indexOf(rm)
                    if (pos >= 0) {
                        // 上传状态直接内存更新
                        _uiState.value.attachments[pos] = rm.copy(_uploadProgress = pct)
                    }
                }
            },
            onComplete = { done ->
                // 内存顺序替换
                done.forEach { after ->
                    val pos = _uiState.value.attachments.indexOfFirst { it._localUri != null && it._localUri == after._localUri }
                    // Finished items with no matching local URI are appended at the end.
                    if (pos >= 0) {
                        _uiState.value.attachments[pos] = after
                    } else {
                        _uiState.value.attachments.add(after)
                    }
                }
            },
            onFailed = { _, fails ->
                fails.forEach { fail ->
                    val pos = _uiState.value.attachments.indexOfFirst { it.attrId == fail.attrId }
                    // Failed items keep their place and are marked FAILED, so retryUpload can find
                    // them by their local URI.
                    if (pos >= 0) {//上传失败逻辑
                        _uiState.value.attachments[pos] = fail.copy(_uploadStatus = UploadStatus.FAILED)
                    }
                }
            }
        )
    }

    /**
     * 重试上传
     *
     */
    fun retryUpload(attachment: DaAttachment) {
        val uriStr = attachment._localUri ?: return
        // The local URI must parse as a file URI; a bad one ends the retry silently.
        val file = try { File(URI(uriStr)) } catch (_: Exception) { return }
        if (file.exists()) {
            // The old entry is dropped and the new upload appends a fresh placeholder, so a
            // retried image moves to the end.
            _uiState.value.attachments.remove(attachment);
            uploadAttachment(listOf(file))
        }
    }

    /**
     * 分析攻略
     * 
     */
    fun startAnalyze() {
        if (_uiState.value.attachments.isEmpty()) {
            alertMessage("请上传聊天截图")
            return
        }
        
        // 检查是否所有图片都上传成功
        val hasUploading = _uiState.value.attachments.any { it._uploadStatus != UploadStatus.SUCCESS }
        // Any status other than SUCCESS blocks the analysis, including FAILED, until the item is
        // removed or retried.
        if (hasUploading) {
            alertMessage("请等待图片上传完成")
            return
        }

        val ar = _uiState.value.data;
        if (ar == null){
            alertMessage("无分析档案，请退出后重新尝试")
            return
        }

        // 启动进度条负责器
        timerJob = viewModelScope.launch {
            for ( index in 1..5) {
                _uiState.update { it.copy( stage = index ) }
                // Each stage lasts 2 to 5 seconds because the upper bound is exclusive, so stages
                // 1 to 5 take 10 to 25 seconds in total.
                delay( Random.nextInt( 2, 6) * 1000L)
            }
            
            // If the result is still missing here, okFun advances to stage 6 once the result
            // arrives.
            if (_uiState.value.result != null) {//错开消失动画
                _uiState.update { it.copy( stage = 6 ) }
            }
        }

        // 调用分析攻略接口
        requestHttp(
            apiFun = { RetrofitClient.apiService.archiveAnalyze(ArchiveAnalyzeReq(
                archiveId = _uiState.value.data!!.archiveId!!,
                attachments = _uiState.value.attachments.filter{ it.isSuccess }.toList()
            )) },
            loading = false,
            finalFun = {},
            failedFun = { _ ->
                timerJob?.cancel()
                _uiState.update { it.copy( stage = 0 ) }
                true
            },
            okFun = { vo->
                if( vo != null){//获取到分析结果时
                    _uiState.update { it.copy( result = vo.analyzeId ) }
                }
                if(_uiState.value.stage == 5){//最后一秒动画
                    _uiState.update { it.copy( stage = 6 ) }
                }
            }
        )
    }

}
