/*
 * Logs in by SMS with the phone and code currently held in the login state, and passes oaid
 * through as clickId even when it is null.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.LoginRes
import com.telravio.deepattract.data.model.PhoneLoginReq
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun UserInfoViewModel.smsLoginCall(oaid: String?): ApiResult<LoginRes> {
    return RetrofitClient.apiService.smsLogin(PhoneLoginReq(
        phone = _smsLoginState.value.phone,
        smsCode = _smsLoginState.value.smsCode,
        clickId = oaid
    ))
}
