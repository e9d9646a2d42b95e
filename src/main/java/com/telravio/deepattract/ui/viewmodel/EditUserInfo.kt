/*
 * Sends the given LoginUserInfo to the server as a basic-info update and returns the untyped
 * result unchanged.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.LoginUserInfo
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun editUserInfo(basicInfo: LoginUserInfo): ApiResult<*> {
    return RetrofitClient.apiService.updateBasicInfo(basicInfo)
}
