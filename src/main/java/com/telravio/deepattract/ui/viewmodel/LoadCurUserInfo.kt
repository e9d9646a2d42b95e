/*
 * Fetches the logged-in user's info from the server and returns it with no caching or change.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.LoginUserInfo
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun loadCurUserInfo(): ApiResult<LoginUserInfo> {
    return RetrofitClient.apiService.getLoginUserInfo()
}
