/*
 * Fetches an order by its number, then the VIP details that its rid points to, writing each result
 * into one shared state flow as it arrives. vipVO stays null unless an order with a non-null rid
 * comes back.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class VipPaySuccessViewModel: BaseViewModel() {

    private val _uiState = MutableStateFlow(VipPaySuccessUiState())
    val uiState: StateFlow<VipPaySuccessUiState> = _uiState.asStateFlow()
    fun loadOrderAndVip(orderNo: String) {
        requestHttp(apiFun = { RetrofitClient.apiService.queryOrder(orderNo) }){ result ->
            _uiState.update { it.copy(orderVO = result) }
            // The order's rid is the VIP code whose details are loaded next
            result?.rid?.let { loadVipDtl(it) }
        }
    }

    fun loadVipDtl(vipCode: String) {
        // Callable on its own, and only vipVO is replaced.
        requestHttp(apiFun = { RetrofitClient.apiService.getVipInfo(vipCode, true) }){ result ->
            _uiState.update { it.copy(vipVO = result) }
        }
    }
}
