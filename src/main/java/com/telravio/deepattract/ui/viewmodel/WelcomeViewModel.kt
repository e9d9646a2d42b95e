/*
 * Runs the launch screen's start-up checks and publishes their results through one StateFlow that
 * the screen observes. On creation it reads the stored agreement and first-launch flags, then
 * fetches and caches a device OAID if none is stored, and finally marks start-up done. The OAID
 * step first needs a certificate from the server; any failure there skips the OAID but never
 * blocks start-up. acceptAgreement writes the same flags the start-up path reads, so later
 * launches see the agreement as accepted.
 */
package com.telravio.deepattract.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.telravio.deepattract.data.local.DataStoreManager
import com.telravio.deepattract.data.local.TokenHolder
import com.telravio.deepattract.data.model.ReportActiveReq
import com.telravio.deepattract.data.network.RetrofitClient
import com.telravio.deepattract.util.OaidManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class WelcomeViewModel(application: Application) : BaseAndroidViewModel(application) {

    private val dataStoreManager = DataStoreManager(application)

    private val _uiState = MutableStateFlow(WelcomeUiState())
    val uiState: StateFlow<WelcomeUiState> = _uiState.asStateFlow()

    companion object {
        private const val TAG = "WelcomeViewModel"
        // Minimum splash time in milliseconds, counted from the start of checkInitState.
        const val DELAY = 1000L
    }

    init {
        checkInitState()
    }

    fun setDeviceInfo() {
        // Called only once the agreement is accepted, either at start-up from the stored flag or
        // right after acceptAgreement.
        TokenHolder.initDeviceInfo(getApplication())
    }

    private fun checkInitState() {
        viewModelScope.launch {
            val startTime = System.currentTimeMillis()

            // 1. 检查是否同意过协议
            val isAccepted = dataStoreManager.isAgreementAccepted()
            _uiState.update { it.copy(agreementAccepted = isAccepted) }

            // 如果已经同意协议，可以直接设置设备信息
            if (isAccepted) {
                setDeviceInfo()
            }

            // 2. 检查是否是初次启动（看是否一次都没启动过）
            val isFirstLaunch = dataStoreManager.isFirstFirstLaunch()
            // The flag is read before setFirstLaunch runs below, so the current run still reports
            // itself as the first.
            _uiState.update { it.copy(isFirstLaunch = isFirstLaunch) }
            // The flag is written once the agreement is accepted, so a first run that declines it
            // is still a first run next time.
            if (isAccepted) dataStoreManager.setFirstLaunch()

            // 3. 获取 OAID (防重复：如果已经有记录，就不用再调接口了)
            val localOaid = dataStoreManager.getOaid()
            if (!localOaid.isNullOrEmpty()) {
                Log.d(TAG, "使用本地缓存的 OAID")
            } else {
                Log.d(TAG, "本地无 OAID，开始初始化...")
                // Starts true and is cleared by each of the three failure branches below: a bad
                // server response, a rejected certificate, or an exception. Only a true value lets
                // OAID retrieval run.
                var isCertInitialized = true

                try {
                    Log.d(TAG, "正在获取 MSA PEM 证书...")
                    val pemResp = RetrofitClient.apiService.getMsaPem()
                    if (pemResp.isSuccess && !pemResp.data.isNullOrEmpty()) {
                        val initSuccess = OaidManager.initCert(getApplication(), pemResp.data!!)
                        if (initSuccess) {
                            Log.d(TAG, "MSA 证书初始化成功")
                        } else {
                            Log.w(TAG, "MSA 证书初始化失败")
                            isCertInitialized = false
                        }
                    } else {
                        Log.w(TAG, "获取 MSA PEM 证书失败: ${pemResp.msg}")
                        isCertInitialized = false
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "获取或初始化 MSA 证书异常", e)
                    isCertInitialized = false
                }

                if (!isCertInitialized) {
                    Log.w(TAG, "证书未初始化，跳过 OAID 获取")
                } else {
                    try {
                        // This shadows the cached value, which is known to be empty at this point.
                        val localOaid = OaidManager.getOaid(getApplication())
                        if (localOaid.isNullOrEmpty()) {
                            Log.w(TAG, "OAID 获取失败，将使用 null")
                        } else {
                            // The OAID is saved before the activation report, so the next launch
                            // takes the cached branch. A failed or thrown report is therefore not
                            // retried.
                            dataStoreManager.saveOaid(localOaid)
                            Log.d(TAG, "OAID 获取并保存成功: $localOaid")
                            val reportResp = RetrofitClient.apiService.reportActive(ReportActiveReq(clickId = localOaid))
                            Log.d(TAG, "上报激活 ${reportResp.isSuccess}: ${reportResp.msg}")
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "获取 OAID 异常", e)
                    }
                }
            }

            val elapsedTime = System.currentTimeMillis() - startTime
            // If the checks took 300 ms, this waits 700 ms; if they took 1500 ms, maxOf yields 0
            // and there is no wait.
            val delayTime = maxOf(0L, DELAY - elapsedTime)
            if (delayTime > 0) {
                delay(delayTime)
            }

            // Reached even when the OAID steps fail, because their exceptions are caught above.
            _uiState.update { it.copy(startSuccess = true) }
        }
    }

    /**
     * 用户同意协议后执行
     */
    fun acceptAgreement() {
        viewModelScope.launch {
            dataStoreManager.setAgreementAccepted()
            // Writes the first-launch flag that checkInitState leaves unset while the agreement is
            // not yet accepted.
            dataStoreManager.setFirstLaunch()
            setDeviceInfo() // 协议刚同意，设置设备信息
            _uiState.update { it.copy(agreementAccepted = true) }
        }
    }
}
