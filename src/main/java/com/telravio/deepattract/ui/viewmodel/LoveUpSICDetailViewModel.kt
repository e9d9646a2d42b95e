/*
 * Keeps the detail screen's state in a StateFlow. loadDtl fetches a card detail by id through
 * requestHttp and copies the result into dtl. changeEnum records the chosen C_SICDim in curEnum.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.C_SICDim
import com.telravio.deepattract.data.model.SICardDetail
import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class LoveUpSICDetailViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(LoveUpSICDetailUiState())
    val uiState = _uiState.asStateFlow()

    var cardId: Long? = null

    fun loadDtl(id: Long) {
        // cardId is set before the response arrives, so any later call with the same id sends no
        // request, even while one is pending.
        if (cardId == null || cardId!! != id) {
            cardId = id
            requestHttp({
                RetrofitClient.apiService.getSICardDtl(id)
            }, okFun = {
                _uiState.update { oldState ->
                    oldState.copy(dtl = it)
                }
            })
        }
    }

    fun changeEnum(value: C_SICDim) {
        _uiState.update {
            it.copy(curEnum = value)
        }
    }

}
