/*
 * Fills one HelpUiState through requestHttp calls to the Retrofit API service and exposes it
 * read-only as uiState. changeClassify only records the selected code. listHelpDoc reads that code
 * inside its request lambda, so changeClassify must run before listHelpDoc for the new category to
 * be fetched.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class HelpViewModel : BaseViewModel() {
    private val _uiState = MutableStateFlow(HelpUiState())
    val uiState: StateFlow<HelpUiState> = _uiState.asStateFlow()

    fun listClassify() {
        requestHttp(apiFun = {
            RetrofitClient.apiService.listDictByType("help_doc_classify")
        }) { list ->
            _uiState.update {
                // A null response list is stored as an empty list, so the state never holds null.
                it.copy(helpDocClassifyList = list ?: emptyList())
            }
        }
    }

    fun changeClassify(dictValue: String) {
        _uiState.update {
            it.copy(currentClassifyCode = dictValue)
        }
    }

    fun listHelpDoc() {
        requestHttp(apiFun = {
            RetrofitClient.apiService.listHelpDoc(_uiState.value.currentClassifyCode)
        }) { list ->
            _uiState.update {
                // The same null-to-empty rule as for categories applies to documents.
                it.copy(helpDocList = list ?: emptyList())
            }
        }
    }
}
