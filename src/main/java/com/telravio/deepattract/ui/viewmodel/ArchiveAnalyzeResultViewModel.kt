/*
 * Loads one archive analysis by id and publishes it through uiState for the result screen.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ArchiveAnalyzeResultViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(ArchiveAnalyzeResultUiState())
    val uiState = _uiState.asStateFlow()

    private var analyzeId: Long? = null

    fun loadAnalyzeResult(analyzeId: Long) {
        // Sends no request when this id was the last one requested, so repeated calls with the
        // same id don't refetch. The id is stored before the response arrives.
        if (this.analyzeId == null || this.analyzeId != analyzeId) {
            this.analyzeId = analyzeId
            requestHttp(
                apiFun = { RetrofitClient.apiService.getAnalyzeById(analyzeId, true) }
            ) { bean ->
                _uiState.update { it.copy(data = bean) }
            }
        }
    }
}
