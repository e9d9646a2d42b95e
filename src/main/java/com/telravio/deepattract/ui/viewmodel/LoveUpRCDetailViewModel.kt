/*
 * Keeps the state of a card detail screen: loadDtl fetches the card for an id through requestHttp
 * and writes the response into uiState, while changeEnum switches the selected dimension on that
 * same state.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.C_RCDim
import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class LoveUpRCDetailViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(LoveUpRCDetailUiState())
    val uiState = _uiState.asStateFlow()

    var cardId: Long? = null

    /**
     * Loads the card detail only when the requested id differs from the current one.
     */
    fun loadDtl(id: Long) {
        if (cardId == null || cardId != id) {
            // The id is recorded before the request starts, so a repeat call with the same id
            // while the fetch is still pending does nothing.
            cardId = id
            requestHttp({ RetrofitClient.apiService.getRCardDtl(id) }) { rs ->
                _uiState.update { currentState ->
                    currentState.copy(rs)
                }
            }
        }
    }

    fun changeEnum(value: C_RCDim) {
        _uiState.update { currentState ->
            currentState.copy(curEnum = value)
        }
    }
}
