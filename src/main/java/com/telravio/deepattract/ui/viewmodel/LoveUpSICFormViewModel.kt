/*
 * Holds the state of a self-description form: three option lists loaded by dictionary type, the
 * user's answers in submitData, and two image lists that fill in as uploads run. Every change goes
 * through _uiState.update, which copies the state and its nested submitData, so observers get one
 * new snapshot per edit. An image list first gets placeholders, then batch progress, then either
 * the uploaded results matched by local URI or a FAILED mark matched by attrId. submit checks the
 * three required choices and that every image reached SUCCESS before it sends submitData and hands
 * the returned cardId to the caller.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.DaAttachment
import com.telravio.deepattract.data.model.UploadStatus
import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * LoveUp SIC 表单页 ViewModel
 */
class LoveUpSICFormViewModel : BaseViewModel() {

    /**
     * The only writable copy of the page state; the UI reads it through the read-only uiState.
     */
    private val _uiState = MutableStateFlow(LoveUpSICFormUiState())
    val uiState: StateFlow<LoveUpSICFormUiState> = _uiState.asStateFlow()

    init {
        // 页面初始化，读表单字段值。
        loadDictData()
    }

    fun loadDictData() {
        // The three requests are independent and each writes only its own list, so they may finish
        // in any order; a null result is stored as an empty list.
        requestHttp(
            apiFun = { RetrofitClient.apiService.listDictByType("sic_problems") },
            false,
            okFun = { list -> _uiState.update { it.copy(sic_problems = list ?: emptyList()) } }
        )

        requestHttp(
            apiFun = { RetrofitClient.apiService.listDictByType("sic_scenario") },
            false,
            okFun = { list -> _uiState.update { it.copy(sic_scenario = list ?: emptyList()) } }
        )

        requestHttp(
            apiFun = { RetrofitClient.apiService.listDictByType("sic_emotional_state") },
            false,
            okFun = { list -> _uiState.update { it.copy(sic_emotional_state = list ?: emptyList()) } }
        )
    }

    /**
     * Toggles a label in the only multi-select field: tapping an already chosen label removes it,
     * otherwise it is added, so tapping the same label twice leaves it unselected.
     */
    fun changeStuckProblems(dictLabel: String) {
        if (_uiState.value.submitData.stuckProblems.contains(dictLabel)) {
            _uiState.update { it.copy(submitData = it.submitData.copy(stuckProblems = it.submitData.stuckProblems - dictLabel)) }
        } else {
            _uiState.update { it.copy(submitData = it.submitData.copy(stuckProblems = it.submitData.stuckProblems + dictLabel)) }
        }
    }

    /**
     * Single-choice fields simply replace the previous label.
     */
    fun changeScenario(dictLabel: String) {
        _uiState.update { it.copy(submitData = it.submitData.copy(scenario = dictLabel)) }
    }

    fun changeEmotionalState(dictLabel: String) {
        _uiState.update { it.copy(submitData = it.submitData.copy(emotionalState = dictLabel)) }
    }

    fun changeAge(age: String) {
        _uiState.update { it.copy(submitData = it.submitData.copy(ageRange = age)) }
    }

    fun changeCity(city: String) {
        _uiState.update { it.copy(submitData = it.submitData.copy(city = city)) }
    }

    fun changeOccupation(txt: String) {
        _uiState.update { it.copy(submitData = it.submitData.copy(occupation = txt)) }
    }

    fun changeIncomeRange(txt: String) {
        _uiState.update { it.copy(submitData = it.submitData.copy(incomeRange = txt)) }
    }

    fun changeHeight(txt: String) {
        _uiState.update { it.copy(submitData = it.submitData.copy(heightCm = txt)) }
    }

    fun changeCount(txt: String) {
        _uiState.update { it.copy(submitData = it.submitData.copy(relationshipCount = txt)) }
    }

    fun submit(submitSuc: (Long) -> Unit) {
        // Checks run in order and stop at the first failure, so only one message shows; empty
        // strings count as unselected for scenario and emotional state.
        if (_uiState.value.submitData.stuckProblems.isEmpty()) {
            alertMessage("请选择你最近最卡的问题是什么")
            return
        }
        if (_uiState.value.submitData.scenario.isEmpty()) {
            alertMessage("请选择这种问题经常发生在哪个场景")
            return
        }
        if (_uiState.value.submitData.emotionalState.isEmpty()) {
            alertMessage("请选择你在喜欢一个女生时，最容易变成哪种状态")
            return
        }

        // Items still uploading and items marked FAILED both block submission, so a failed image
        // must be retried or removed first.
        if (_uiState.value.submitData.photos.any { it._uploadStatus != UploadStatus.SUCCESS }) {
            alertMessage("请等待图片上传完成")
            return
        }

        if (_uiState.value.submitData.momentsScreenshots.any { it._uploadStatus != UploadStatus.SUCCESS }) {
            alertMessage("请等待图片上传完成")
            return
        }

        // 提交表单
        requestHttp(
            apiFun = { RetrofitClient.apiService.generateSelfImprovement(_uiState.value.submitData) },
            okFun = { vo ->
                vo?.let { submitSuc(it.cardId) }
            }
        )
    }

    fun changeSelfDescription(descr: String) {
        _uiState.update { it.copy(submitData = it.submitData.copy(selfDescription = descr)) }
    }

    fun changeDatingExperience(descr: String) {
        _uiState.update { it.copy(submitData = it.submitData.copy(datingExperience = descr)) }
    }

    fun uploadPhotos(files: List<java.io.File>) {
        // The photo list is updated in four stages by the callbacks: placeholders appended,
        // progress, completion, failure.
        uploadFilesAsync(
            files = files,
            businessType = "love_card_self_photo",
            onPlaceholdersCreated = { placeholders ->
                _uiState.update { it.copy(submitData = it.submitData.copy(photos = it.submitData.photos + placeholders)) }
            },
            onBatchProgress = { progress ->
                _uiState.update {
                    // Progress is one batch-wide value written to every item still uploading,
                    // including items left over from an earlier batch.
                    it.copy(submitData = it.submitData.copy(photos = it.submitData.photos.map { item ->
                        if (item.isUploading) item.copy(_uploadProgress = progress) else item
                    }))
                }
            },
            onComplete = { uploaded ->
                _uiState.update {
                    // Each returned attachment replaces the entry with the same non-null local
                    // URI; entries with no match stay as they were.
                    it.copy(submitData = it.submitData.copy(photos = it.submitData.photos.map { item ->
                        uploaded.find { u -> u._localUri != null && u._localUri == item._localUri } ?: item
                    }))
                }
            },
            onFailed = { _, failedIds ->
                _uiState.update {
                    it.copy(submitData = it.submitData.copy(photos = it.submitData.photos.map { item ->
                        if (failedIds.any { f -> f.attrId == item.attrId })
                            // Resetting progress to 0 keeps a failed item from showing a partly
                            // filled bar.
                            item.copy(_uploadStatus = UploadStatus.FAILED, _uploadProgress = 0f)
                        else item
                    }))
                }
            }
        )
    }

    fun rmPhotos(attachment: DaAttachment) {
        // Cancels any running upload for this attrId before the entry is dropped; the filter
        // removes every entry equal to the given attachment.
        cancelUploadJob(attachment.attrId)
        _uiState.update {
            it.copy(submitData = it.submitData.copy(photos = it.submitData.photos.filter { p -> p != attachment }))
        }
    }

    fun retryPhoto(attachment: DaAttachment) {
        // Retry works only when the stored URI parses to an existing file; a missing URI, a parse
        // error or a deleted file makes it do nothing.
        val uri = attachment._localUri ?: return
        val file = try {
            java.io.File(java.net.URI(uri))
        } catch (e: Exception) {
            return
        }
        if (!file.exists()) return
        // The old entry is removed first so the new placeholder does not sit beside the FAILED
        // copy; the retried image is appended at the end of the list.
        rmPhotos(attachment)
        uploadPhotos(listOf(file))
    }

    fun rmMomentsScreenshots(attachment: DaAttachment) {
        // Same cancel-then-filter removal as rmPhotos, applied to the moments screenshot list.
        cancelUploadJob(attachment.attrId)
        _uiState.update {
            it.copy(submitData = it.submitData.copy(momentsScreenshots = it.submitData.momentsScreenshots.filter { p -> p != attachment }))
        }
    }

    fun uploadMomentsScreenshots(files: List<java.io.File>) {
        // Same four-stage flow as uploadPhotos, under a different business type and writing to
        // momentsScreenshots.
        uploadFilesAsync(
            files = files,
            businessType = "love_card_self_moments",
            onPlaceholdersCreated = { placeholders ->
                _uiState.update { it.copy(submitData = it.submitData.copy(momentsScreenshots = it.submitData.momentsScreenshots + placeholders)) }
            },
            onBatchProgress = { progress ->
                _uiState.update {
                    it.copy(submitData = it.submitData.copy(momentsScreenshots = it.submitData.momentsScreenshots.map { item ->
                        if (item.isUploading) item.copy(_uploadProgress = progress) else item
                    }))
                }
            },
            onComplete = { uploaded ->
                _uiState.update {
                    // Uploaded results are matched to entries by local URI, as for photos.
                    it.copy(submitData = it.submitData.copy(momentsScreenshots = it.submitData.momentsScreenshots.map { item ->
                        uploaded.find { u -> u._localUri != null && u._localUri == item._localUri } ?: item
                    }))
                }
            },
            onFailed = { _, failedIds ->
                _uiState.update {
                    it.copy(submitData = it.submitData.copy(momentsScreenshots = it.submitData.momentsScreenshots.map { item ->
                        if (failedIds.any { f -> f.attrId == item.attrId })
                            // Failed screenshots are marked FAILED with progress reset, matched by
                            // attrId.
                            item.copy(_uploadStatus = UploadStatus.FAILED, _uploadProgress = 0f)
                        else item
                    }))
                }
            }
        )
    }

    fun retryMomentsScreenshot(attachment: DaAttachment) {
        // Mirrors retryPhoto: it needs a parseable URI for an existing file, then removes the
        // entry and uploads the file again.
        val uri = attachment._localUri ?: return
        val file = try {
            java.io.File(java.net.URI(uri))
        } catch (e: Exception) {
            return
        }
        if (!file.exists()) return
        rmMomentsScreenshots(attachment)
        uploadMomentsScreenshots(listOf(file))
    }
}
