/*
 * Loads the latest SIC and relationship cards for the entry screen into a StateFlow. initLastCard
 * turns on both loading flags, then starts two separate requestHttp calls, each with a null card
 * id.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class LoveUpCardEntryViewModel : BaseViewModel() {

    // State Holder
    private val _uiState = MutableStateFlow(LoveUpCardEntryUiState())
    val uiState: StateFlow<LoveUpCardEntryUiState> = _uiState.asStateFlow()

    /**
     * Each callback changes only its own record and loading flag, so one result never overwrites
     * the other's fields.
     */
    fun initLastCard() {
        //设置loading转菊花
        _uiState.update { it.copy(sicLoading = true, rcLoading = true) }
        //获取最近的sic卡片
        requestHttp(
            apiFun = { RetrofitClient.apiService.lastSelfImprovement(null) },
            false
        ) { vo ->
            // 3. 更新远程数据
            _uiState.update { it.copy(lastSIC = vo, sicLoading = false) }
        }
        //获取最近的rc卡片
        requestHttp(
            apiFun = { RetrofitClient.apiService.lastRelationship(null) },
            false
        ) { vo ->
            // 3. 更新远程数据
            _uiState.update { it.copy(lastRC = vo, rcLoading = false) }
        }
    }
}
