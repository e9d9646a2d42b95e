/*
 * Stores the login token, reloads the current user's info, then clears the SMS phone, code and
 * lock time.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.LoginRes
import kotlinx.coroutines.flow.update

suspend fun UserInfoViewModel.saveLoginToken(res: LoginRes?) {
    dataStoreManager.saveToken(res!!.token)
    loadCurUserInfo()
    _smsLoginState.update {
        it.copy(phone = "", smsCode = "", smsLockTime = 0)
    }
}
