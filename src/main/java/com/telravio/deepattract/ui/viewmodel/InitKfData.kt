/*
 * Fetches one system parameter, under the fixed key "business:course:kfinfo", as a string result.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun initKfData(): ApiResult<String> {
    return RetrofitClient.apiService.getSysParam("business:course:kfinfo")
}
