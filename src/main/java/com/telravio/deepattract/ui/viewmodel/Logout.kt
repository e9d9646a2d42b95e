/*
 * Asks the server to log out and returns its result.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun logout(): ApiResult<*> {
    return RetrofitClient.apiService.logout()
}
