/*
 * Asks the server to clear the current account and returns its result unchanged.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun clearAccount(): ApiResult<*> {
    return RetrofitClient.apiService.clearAccount()
}
