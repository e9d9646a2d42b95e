/*
 * Runs an Alipay payment on the IO dispatcher and reports success or failure for the order to the
 * view model.
 */
package com.telravio.deepattract.ui.screen.loveup

import android.app.Activity
import android.content.Context
import com.alipay.sdk.app.PayTask
import com.telravio.deepattract.data.model.PayResponseVO
import com.telravio.deepattract.ui.viewmodel.LoveUpCardPayViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loveUpPayInIo(
    context: Context,
    payResponse: PayResponseVO,
    viewModel: LoveUpCardPayViewModel,
) {
    withContext(Dispatchers.IO) {
        // The Alipay payV2 call blocks until the payment flow returns, so it runs off the main
        // thread. The cast throws if the context is not an Activity.
        val alipayResult = PayTask(context as Activity).payV2(payResponse.payParams, true)

        // "9000" is Alipay's success status
        if (alipayResult["resultStatus"] != "9000") {
            viewModel.onPayEnd(payResponse.orderNo, false)
        } else {
            viewModel.onPayEnd(payResponse.orderNo, true)
        }
    }
}
