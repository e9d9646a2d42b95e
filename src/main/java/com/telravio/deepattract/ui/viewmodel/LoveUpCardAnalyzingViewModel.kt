/*
 * Polls the latest self-improvement or relationship card record once a second and publishes it,
 * with a progress value, through uiState. setLoadData restarts polling only when the type or id
 * changes, and initData chooses the endpoint by whether type equals "sic". While the status is
 * "analyzing", progress is estimated from createAt; any other status sets progress to 100 and
 * stops the loop. The shared poll flag and job let onCleared end polling.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.LoveCardRecordVO
import com.telravio.deepattract.data.network.RetrofitClient
import com.telravio.deepattract.util.calculateFakeProgress
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoveUpCardAnalyzingViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(LoveUpCardAnalyzingUiState())
    val uiState: StateFlow<LoveUpCardAnalyzingUiState> = _uiState.asStateFlow()

    //SIC 还是 其他
    var type: String = ""

    //是否轮询
    val poll = AtomicBoolean(false)

    //卡片id
    var cardId: Long? = null
    var job: Job? = null

    fun setLoadData(data: String, id: Long) {
        // A null cardId always forces a reload, while calling again with the same type and id
        // leaves the running poll alone.
        if (type != data || cardId == null || id != cardId) {
            type = data
            cardId = id
            _uiState.update {
                it.copy(
                    data = null,
                    progress = 0.0
                )
            }
            initData()
        }
    }

    override fun onCleared() {
        super.onCleared()
        cancelTask()
    }

    private fun cancelTask() {
        poll.set(false)
        job?.cancel()
    }

    fun initData() {
        // isSIC is read once per launch, so a later type change only takes effect through another
        // initData call.
        val isSIC = type == "sic"
        // Cancelling first keeps at most one poll loop alive per view model.
        cancelTask()
        job = viewModelScope.launch {
            poll.set(true)
            while (poll.get()) {
                val response: ApiResult<LoveCardRecordVO?> = if (isSIC) {
                    RetrofitClient.apiService.lastSelfImprovement(cardId)
                } else {
                    RetrofitClient.apiService.lastRelationship(cardId)
                }
                if (response.isSuccess && response.data != null) {
                    val data = response.data!!
                    if (data.status == "analyzing") {
                        val progress =
                            calculateFakeProgress(data.createAt.time, (3 * 60 * 1000).toDouble())
                        _uiState.update {
                            it.copy(
                                data = data,
                                progress = progress
                            )
                        }
                    } else {
                        _uiState.update { it.copy(data = data, progress = 100.0) }
                        // This clears the flag and cancels this same job, so the loop ends instead
                        // of requesting again.
                        cancelTask()
                    }
                }
                // A failed or empty response leaves the state unchanged, and the request is
                // retried after one second.
                delay(1000)
            }
        }
    }
}
