/*
 * Fetches one system parameter, under the fixed key "business:consult:number", as a string result.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun initConsultNumber(): ApiResult<String> {
    return RetrofitClient.apiService.getSysParam("business:consult:number")
}
