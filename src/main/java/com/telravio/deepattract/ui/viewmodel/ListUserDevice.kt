/*
 * Lists the current user's devices from the server as UserDeviceVO records, with no filtering or
 * caching.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.UserDeviceVO
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun listUserDevice():ApiResult<List<UserDeviceVO>>{
    return RetrofitClient.apiService.listCurUserDevice()
}
