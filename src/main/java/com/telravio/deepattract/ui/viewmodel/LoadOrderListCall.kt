/*
 * Fetches the current user's order list in one suspending network call and returns its ApiResult
 * unchanged.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.OrderVO
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun loadOrderListCall(): ApiResult<List<OrderVO>> {
    return RetrofitClient.apiService.listUserOrder()
}
