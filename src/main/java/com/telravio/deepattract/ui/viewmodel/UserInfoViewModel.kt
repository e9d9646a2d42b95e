/*
 * Holds the app's login and profile state as StateFlows: customer-service contact, consult count,
 * SMS form, current user, device list and carrier pre-login status, plus a SharedFlow of login
 * navigation events. Construction starts the profile restore, the consult and kf parameter
 * fetches, and the carrier pre-login. One-tap login depends on order: preLogin must reach SUCCESS
 * (SDK code 7000) before startQuickLogin will call loginAuth, and otherwise the user is pointed to
 * SMS login. Successful one-tap and SMS logins pass the server result to saveQuickLoginToken or
 * saveLoginToken. Logout, account removal and token expiry all end in clearUserInfo.
 */
package com.telravio.deepattract.ui.viewmodel

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.viewModelScope
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.LoginSettings
import com.telravio.deepattract.data.local.DataStoreManager
import com.telravio.deepattract.data.local.TokenHolder
import com.telravio.deepattract.data.model.DaAttachment
import com.telravio.deepattract.data.model.LoginUserInfo
import com.telravio.deepattract.data.model.QuickLoginReq
import com.telravio.deepattract.data.model.UploadStatus
import com.telravio.deepattract.data.model.UserDeviceVO
import com.telravio.deepattract.data.network.RetrofitClient
import com.telravio.deepattract.util.JVerificationErrorHandler
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 用户信息视图模型
 * 管理：
 * - 一键登录/短信登录相关状态
 * - 客服/咨询相关状态
 * - 用户信息相关状态
 */
class UserInfoViewModel(application: Application) : BaseAndroidViewModel(application) {
    /**
     * Every call to this store in this class is made from a launched coroutine or a suspend
     * function.
     */
    internal val dataStoreManager = DataStoreManager(application)

    // 客服UI状态
    private val _kfState = MutableStateFlow(KfUiStateData())

    val kfState = _kfState.asStateFlow()

    // 咨询UI状态
    private val _consultState = MutableStateFlow(ConsultUiState())
    val consultState = _consultState.asStateFlow()

    // 短信登录状态
    internal val _smsLoginState = MutableStateFlow(SmsLoginState())
    val smsLoginState = _smsLoginState.asStateFlow()

    // 用户信息状态
    private val _userInfo = MutableStateFlow<LoginUserInfo?>(null)
    val userInfo = _userInfo.asStateFlow()

    // 用户信息版本号（每次updateUserInfo时递增，用于感知变化）
    val _userInfoVersion = MutableStateFlow(0L)
    val userInfoVersion = _userInfoVersion.asStateFlow()

    // 用户设备列表
    private val _deviceList = MutableStateFlow<List<UserDeviceVO>>(emptyList())
    val deviceList = _deviceList.asStateFlow()

    // 预取号状态（7000 成功后才能调 loginAuth()）
    private val _preLoginState = MutableStateFlow(PreLoginState.IDLE)
    val preLoginState = _preLoginState.asStateFlow()

    // 登录事件流
    private val _loginEvents = MutableSharedFlow<LoginEvent>(
        replay = 0,
        extraBufferCapacity = 10, 
        onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val loginEvents = _loginEvents.asSharedFlow()

    /**
     * initUserInfo and preLogin launch coroutines, so their results can land after init returns
     * and in any order relative to the two parameter requests.
     */
    init {
        initUserInfo()
        initConsultNumber()
        preLogin(application)
        initKfData()
    }

 // ================== 客服信息 ==================
    fun initKfData() {
        // Expects the parameter as "id|time". A null or empty value, or one without "|", leaves
        // kfState unchanged.
        requestHttp(
            apiFun = { RetrofitClient.apiService.getSysParam("business:course:kfinfo") },
            loading = false,
            okFun = { responseData ->
                if (!responseData.isNullOrEmpty() && responseData.contains("|")) {
                    val split = responseData.split("|")
                    // The check for "|" guarantees at least two parts, so split[1] exists.
                    // Anything after a second "|" is ignored, so "a|b|c" sets kfWxId "a" and kfTime
                    // "b".
                    _kfState.update { it.copy(kfWxId = split[0], kfTime = split[1]) }
                }
            },
        )
    }


 // ================== 咨询 ==================
    fun initConsultNumber() {
        // A null or non-numeric value gives 0: "12" sets 12 and "abc" sets 0.
        requestHttp(
            apiFun = { RetrofitClient.apiService.getSysParam("business:consult:number") },
            loading = false,
            okFun = { responseData ->
                val number = responseData?.toIntOrNull() ?: 0
                    _consultState.update { it.copy( number = number   ) }
            },
        )
    }


    // ================== 用户信息 ==================
    /**
     * 初始化用户信息
     * 1. 已同意隐私协议时初始化设备信息到 TokenHolder
     * 2. 未登录或 token 为空时清除 token
     * 3. 已登录时调用接口获取最新用户信息（静默）
     *    - 接口成功且 data 非 null → 更新用户信息
     *    - 网络异常 → 保留登录状态
     */
    fun initUserInfo() {
        // Device info goes into TokenHolder whenever the agreement is accepted, even when nobody
        // is logged in. Both the not-logged-in case and the null-token case clear the stored
        // token, so the flag and the token agree afterwards.
        viewModelScope.launch {
            if(dataStoreManager.isAgreementAccepted()) TokenHolder.initDeviceInfo(getApplication<Application>())
            if (!dataStoreManager.isLoggedIn()) {
                dataStoreManager.clearToken()
                return@launch
            }
            val token = dataStoreManager.getToken()
            if (token == null) {
                dataStoreManager.clearToken()
                return@launch
            }
            TokenHolder.token = token

            // 自动获取用户信息，失败不影响登录
            try {
                val response = RetrofitClient.apiService.getLoginUserInfo()
                val userInfo = response.data
                // When isSuccess is false or data is null, nothing changes and nothing is logged,
                // so the stored login stays in place just as it does on an exception.
                if (response.isSuccess && userInfo != null) {
                        TokenHolder.setUserInfo(userInfo)
                        // 触发改变用户信息
                        updateUserInfo(userInfo)
                }
            } catch (e: Exception) {
                // 网络异常时静默降级，保留登录状态（不调用 clearUserInfo()）
                Log.w("UserInfoViewModel", "初始化用户信息失败（网络异常），保留Token: ${e.message}")
            }
        }
    }


    /**
     * 一键登录预取号
     *
     * SDK 要求：发起 loginAuth() 之前，需调用预取号接口。预取号成功（code=7000）后才能调 loginAuth()。
     * 预取号结果通过 _preLoginState 通知 UI 层。
     */
    fun preLogin(context: Context) {
        // IDLE and FAILED both pass this guard, so a failed pre-login can be retried by calling
        // preLogin again.
        if (_preLoginState.value == PreLoginState.SUCCESS ||
            _preLoginState.value == PreLoginState.IN_PROGRESS
        ) return  // 已成功或进行中，不重复请求

        // IN_PROGRESS is set before the SDK wait and call, so a second preLogin meanwhile returns
        // at the guard.
        _preLoginState.value = PreLoginState.IN_PROGRESS
        // The SDK gets one extra 1 s wait. If it is still not ready after that, the state becomes
        // FAILED. If the SDK never invokes the callback, the state stays IN_PROGRESS and later
        // preLogin calls return at the guard until resetPreLoginState is called.
        viewModelScope.launch{
            // SDK 未初始化成功时，等待 1s 再检查
            if (!JVerificationInterface.isInitSuccess()) {
                Log.w("PreLogin", "JVerification SDK未初始化成功 首次等待1s")
                delay(1000)
            }
            // initSuccess
            if (JVerificationInterface.isInitSuccess()) {
                // 5000 is the timeout handed to the SDK. Only code 7000 counts as success, and any
                // other code sets FAILED.
                JVerificationInterface.preLogin(context, 5000) { code, content, _ ->
                    if (code == 7000) {
                        _preLoginState.value = PreLoginState.SUCCESS
                        Log.i("PreLogin", "预取号成功")
                    } else {
                        _preLoginState.value = PreLoginState.FAILED
                        Log.w("PreLogin", "预取号失败，code=$code, content=$content")
                    }
                }
            } else {
                _preLoginState.value = PreLoginState.FAILED
                Log.w("PreLogin", "JVerification SDK未初始化成功")
            }
        }
    }

    /** 重置预取号状态（下次触发预取号时重新请求） */
    fun resetPreLoginState() {
        _preLoginState.value = PreLoginState.IDLE
    }

    /**
     * Passing null clears the user. It still bumps the version.
     */
    private fun updateUserInfo(data: LoginUserInfo?) {
        Log.i("HomeScreen", "updateUserInfo: ${data?.useGuide()}")

        _userInfo.update { data }
        // 递增版本号，通知观察者（每次调用都递增，即使是同一个对象）
        _userInfoVersion.update { it + 1 }
    }
    /**
     * 加载当前用户登录信息
     * 静默拉取，成功后更新 userInfo
     */
    fun loadCurUserInfo() {
        // okFun is updateUserInfo, so the response data is published as is. Unlike initUserInfo,
        // this path does not write TokenHolder.setUserInfo.
        requestHttp(
            apiFun = { RetrofitClient.apiService.getLoginUserInfo() },

            failedFun = { _ -> false },
            okFun = ::updateUserInfo,
        )
    }

    /**
     * 一键登录/授权手机号
     *
     * SDK 要求：loginAuth() 必须在 preLogin() 成功（code=7000）后才能调用。
     *
     * 本方法通过 _preLoginState 判断预取号状态：
     * - SUCCESS → 直接调 loginAuth()
     * - IN_PROGRESS → 等待预取号完成，超时则提示使用短信登录
     * - 其他 → 提示使用短信登录
     *
     * @param context Activity 上下文（loginAuth 需要 Activity）
     * @param onFail  取 token 失败时的回调
     */
    fun quickLoginOrAuthPhone(context: Context, onFail: () -> Unit) {
        startQuickLogin(context, onFail)
    }

    /**
     * 实际发起一键登录流程
     */
    private fun startQuickLogin(context: Context, onFail: () -> Unit) {
        // Example: if pre-login is IN_PROGRESS and turns SUCCESS 1.2 s later, the poll ends after
        // 12 checks and executeQuickLogin runs. IDLE falls to the else branch, which does not
        // start a new preLogin.
        when (_preLoginState.value) {
            PreLoginState.IN_PROGRESS -> {
                // 预取号进行中 → 等待一段时间后再重试（轮询检查）
                alertMessage("正在获取运营商信息，请稍候...")
                viewModelScope.launch {
                    // 最多等待 3s，每 100ms 检查一次
                    var waited = 0
                    // waited counts only the sleeps, so at most 30 checks of 100 ms run. The loop
                    // exits as soon as the state leaves IN_PROGRESS.
                    while (_preLoginState.value == PreLoginState.IN_PROGRESS && waited < 3000) {
                        kotlinx.coroutines.delay(100)
                        waited += 100
                    }
                    when (_preLoginState.value) {
                        PreLoginState.SUCCESS -> {
                            executeQuickLogin(context, onFail)
                        }
                        PreLoginState.IN_PROGRESS -> {
                            // 3s 后预取号仍未完成 → 提示用短信登录
                            alertMessage("运营商服务暂不可用，请使用短信验证码登录")
                            onFail()
                        }
                        else -> {
                            alertMessage("运营商服务暂不可用，请使用短信验证码登录")
                            onFail()
                        }
                    }
                }
            }
            // Pre-login already succeeded, so loginAuth is called at once with no alert.
            PreLoginState.SUCCESS -> {
                executeQuickLogin(context, onFail)
            }
            else -> {
                // 预取号未完成或失败 → 提示使用短信登录
                alertMessage("一键登录服务暂不可用，请使用短信验证码登录")
                onFail()
            }
        }
    }

    /**
     * 执行一键登录 loginAuth()
     */
    private fun executeQuickLogin(context: Context, onFail: () -> Unit) {
        // Auto-finish is off, so the auth page is closed by the explicit dismissLoginAuthActivity
        // in loginByQuickToken. The 15000 ms timeout is passed to the SDK.
        val loginSettings = LoginSettings()
        loginSettings.setAutoFinish(false)
        loginSettings.setTimeout(15000)

        // On 6000 the token arrives in content. For other codes, the alert and onFail run only
        // when JVerificationErrorHandler says the code should be shown, so the remaining codes end
        // without a callback.
        JVerificationInterface.loginAuth(
            context,
            loginSettings
        ) { code, content, _, _ ->
            if (code == 6000) {
                // 授权页在 loginByQuickToken 的请求开始时关闭
                loginByQuickToken(content!!)
            } else {
                if (JVerificationErrorHandler.shouldShowUserMessage(code)) {
                    alertMessage(JVerificationErrorHandler.getChineseMessage(code))
                    onFail()
                }
            }
        }
    }

    /**
     * 用一键登录 token 换取登录结果
     */
    fun loginByQuickToken(loginToken: String) {
        // The OAID is read first. The auth page is then dismissed before the quick-login request
        // is issued, and the result is saved in a separate coroutine.
        viewModelScope.launch {
            val oaid = dataStoreManager.getOaid()
            // 请求开始时关闭授权页
            JVerificationInterface.dismissLoginAuthActivity()
            requestHttp(
                apiFun = { RetrofitClient.apiService.quickLogin(QuickLoginReq(loginToken, oaid)) },
                okFun = { res ->
                    viewModelScope.launch { saveQuickLoginToken(res) }
                }
            )
        }
    }

    /**
     * 导航到登录页（通知上层跳转）
     */
    suspend fun navLogin() {
        // This only emits when not logged in. With replay 0, the event is dropped if no collector
        // is active.
        if (dataStoreManager.isLoggedIn()) return // 已登录，无需处理
        _loginEvents.emit(LoginEvent.NavigateToLogin())
    }



    /**
     * 需要登录的操作检查（通知上层）
     * @param onLoggedIn 已登录时执行的操作
     */
    fun requireLogin(onLoggedIn: (suspend () -> Unit)? = null) {
        // The login check and onLoggedIn both run inside this coroutine, so onLoggedIn may
        // suspend.
        viewModelScope.launch {
            if (!dataStoreManager.isLoggedIn()) {
                _loginEvents.emit(LoginEvent.ShowLoginDialog())
            } else {
                onLoggedIn?.invoke()
            }
        }
    }

    /**
     * 刷新用户信息
     */
    fun refreshUserInfo() {
        loadCurUserInfo()
    }

    /**
     * 查询用户设备列表
     */
    fun listUserDevice() {
        // A null list from the server becomes an empty list, so deviceList is never null.
        requestHttp(
            apiFun = { RetrofitClient.apiService.listCurUserDevice() },

            okFun = { list ->
                _deviceList.update { list ?: emptyList() }
            },
        )
    }

    /**
     * 变更用户信息
     */
    fun editUserInfo(info: LoginUserInfo) {
        // 头像未上传成功时不允许保存
        val avatarAttach = info.avatarAttr
        // No avatar is allowed. An avatar in any status other than SUCCESS, including uploading or
        // FAILED, blocks the save.
        if (avatarAttach != null && avatarAttach._uploadStatus != UploadStatus.SUCCESS) {
            alertMessage("请等待图片上传完成")
            return
        }

        // After success, the profile is reloaded from the server instead of publishing the local
        // info object.
        requestHttp(
            apiFun = { RetrofitClient.apiService.updateBasicInfo(info) },

            okFun = { _ ->
                loadCurUserInfo()
                alertMessage("修改完成")
            },
        )
    }

    /**
     * 退出登录
     */
    fun logout() {
        // Local state is cleared only when the logout request succeeds. On failure the stored
        // token remains.
        requestHttp(
            apiFun = { RetrofitClient.apiService.logout() },

            okFun = { _ ->
                clearUserInfo()
            },
        )
    }

     /**
      * The work runs in a launched coroutine, so it finishes after this method returns: the user
      * is set to null first, then the stored token is cleared. TokenHolder is not touched here.
      */
     fun clearUserInfo() {
        viewModelScope.launch {
            updateUserInfo(null)
            dataStoreManager.clearToken()
        }
    }


    /**
     * clearUserInfo starts its own coroutine and is not awaited, so this emit does not wait for
     * the token clear to finish.
     */
    fun handleTokenExpired() {
        viewModelScope.launch {
            clearUserInfo()
            _loginEvents.emit(LoginEvent.ShowLoginDialog())
        }
    }

    // ================== 短信登录 ==================

    fun smsPhoneChange(phone: String) {
        _smsLoginState.update { it.copy(phone = phone) }
    }

    fun smsCodeChange(newValue: String) {
        _smsLoginState.update { it.copy(smsCode = newValue) }
    }

    fun checkAgreement(checked: Boolean) {
        _smsLoginState.update { it.copy(checkAgreement = checked) }
    }

    fun sendSmsCode() {

        // Only the length is checked. The same 11-character rule is repeated in smsLogin.
        if (_smsLoginState.value.phone.length != 11) {
            alertMessage("请输入11位手机号码")
            return
        }

        // The phone number is read from the current state when the request runs. On success the
        // lock is set to 60 and smsCodeCountdown runs in a new coroutine.
        requestHttp(
            apiFun = { RetrofitClient.apiService.sendSms(_smsLoginState.value.phone) },

            okFun = { _ ->
                alertMessage("发送成功")
                _smsLoginState.update { it.copy(smsLockTime = 60) }
                // 在 viewModelScope 中处理倒计时
                viewModelScope.launch { smsCodeCountdown() }
            },
        )
    }

    /**
     * 短信登录（输入手机+验证码 → 手动登录）
     */
    fun smsLogin() {
        // Both checks must pass before any request is made: an 11-character phone and a non-empty
        // code.
        if (_smsLoginState.value.phone.length != 11) {
            alertMessage("请输入11位手机号码")
            return
        }

        if (_smsLoginState.value.smsCode.isEmpty()) {
            alertMessage("请输入短信验证码")
            return
        }
        // The OAID is read from the store inside the coroutine and handed to smsLoginCall. The
        // result is then saved by saveLoginToken.
        viewModelScope.launch {
            val oaid = dataStoreManager.getOaid()
            requestHttp(
                apiFun = { smsLoginCall(oaid) },

                okFun = { res ->
                    viewModelScope.launch { saveLoginToken(res) }
                },
            )
        }
    }




    // ================== 其他服务（注销账号等） ==================

    fun clearAccount() {
        // Like logout, local state is cleared only after the server confirms.
        requestHttp(
            apiFun = { RetrofitClient.apiService.clearAccount() },

            okFun = { _ ->
                clearUserInfo()
            },
        )
    }

    // ================== 文件上传 ==================
    fun uploadAvatarAsync(file: File, onAvatarUpdate: (DaAttachment) -> Unit) {
        // Holds the latest copy of the placeholder attachment. Progress updates arriving before
        // the placeholder exists, or after completion or failure have reset it to null, are
        // ignored.
        var currentAttachment: DaAttachment? = null
        uploadFilesAsync(
            files = listOf(file), businessType = "da_user_avatar",
            onPlaceholdersCreated = { list ->
                currentAttachment = list.first()
                onAvatarUpdate(currentAttachment!!)
            },
            onBatchProgress = { uploadProgress ->
                currentAttachment?.let {
                    // A new copy is made on each progress step, so the caller receives a fresh
                    // object every time and the stored copy stays current.
                    val updated = it.copy(_uploadProgress = uploadProgress)
                    currentAttachment = updated
                    onAvatarUpdate(updated)
                }
            },
            onComplete = { attachments ->
                val result = attachments.firstOrNull()

                currentAttachment = null
                result?.let { onAvatarUpdate(it) }
            },
            onFailed = { _, failedAttachments ->
                currentAttachment = null
                onAvatarUpdate(failedAttachments.first().copy(_uploadStatus = UploadStatus.FAILED))
                alertMessage("头像上传失败，请重试")
            }
        )
    }

    /**
     * 删除指定设备的登录记录
     * 接口成功后回调 function
     */
    fun delUserDevices(selectDeviceIds: List<String>, function: () -> Unit) {
        // The callback runs only on success, and deviceList is not changed here.
        requestHttp(
            apiFun = { RetrofitClient.apiService.delDevices(selectDeviceIds) },

            okFun = { _ -> function() },
        )
    }
}
