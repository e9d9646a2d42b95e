/*
 * Fetches VIP details for a given code and exposes them as a read-only state flow that starts
 * empty.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class VipViewModel: BaseViewModel() {
    private val _vipUiState = MutableStateFlow(VipUiState())
    val vipUiState: StateFlow<VipUiState> = _vipUiState.asStateFlow()

    fun loadVipInfo(code: String) {
        // Each call replaces vip with the latest result.
        requestHttp(apiFun = { RetrofitClient.apiService.getVipInfo(code, true) }) { result ->
            _vipUiState.update { it.copy(vip = result) }
        }
    }
}
