/*
 * Holds the order screen state and loads the order list once when created; calling loadOrderList
 * again refreshes it.
 */
package com.telravio.deepattract.ui.viewmodel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class UserOrderViewModel : BaseViewModel() {
    private val _uiState = MutableStateFlow(UserOrderUiState())
    val uiState: StateFlow<UserOrderUiState> = _uiState.asStateFlow()

    init {
        loadOrderList()
    }

    fun loadOrderList() {
        // A null result list is stored as empty, so orderList never holds null.
        requestHttp(
            apiFun = { loadOrderListCall() },
            okFun = { list ->
                _uiState.update { it.copy(orderList = list ?: emptyList()) }
            }
        )
    }
}
