/*
 * Sends the given list of strings to the server's delete-devices call and returns its result.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun delUserDevices(list: List<String>): ApiResult<*> {
    return RetrofitClient.apiService.delDevices(list)
}
