/*
 * Wraps the login token and oaid into a QuickLoginReq, posts it, and returns the server's login
 * response.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.LoginRes
import com.telravio.deepattract.data.model.QuickLoginReq
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun quickLogin(loginToken: String,oaid: String): ApiResult<LoginRes> {
    return RetrofitClient.apiService.quickLogin(QuickLoginReq(loginToken, oaid))
}
