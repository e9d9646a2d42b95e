/*
 * Runs an Alipay payment on the IO dispatcher and reports whether it succeeded, together with the
 * order number, to the view model.
 */
package com.telravio.deepattract.ui.screen.vip

import android.app.Activity
import android.content.Context

import com.alipay.sdk.app.PayTask
import com.telravio.deepattract.data.model.PayResponseVO
import com.telravio.deepattract.ui.viewmodel.VipDetailViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ============================================================================
// 会员详情 页面 逻辑拆分
// ============================================================================

/** 支付宝支付 */
suspend fun payWithAlipay(
    context: Context,
    payResponse: PayResponseVO,
    viewModel: VipDetailViewModel
) {
    withContext(Dispatchers.IO) {
        // The context must be an Activity, or the cast throws.
        val payTask = PayTask(context as Activity)
        // payV2 返回的 Map 直接包含 resultStatus 字段
        val result = payTask.payV2(payResponse.payParams, true)
        // A missing resultStatus becomes an empty string, which fails the check below, so only an
        // exact "9000" counts as success.
        val resultStatus = result["resultStatus"].orEmpty()
        val isSuccess = resultStatus == "9000"
        // The view model is called for both outcomes, and the call still runs on the IO
        // dispatcher.
        viewModel.onPayEnd(payResponse.orderNo, isSuccess)
    }
}
