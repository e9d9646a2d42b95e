/*
 * Runs an Alipay payment on the IO dispatcher, because payV2 blocks until the payment flow ends,
 * then reports the order number and the outcome to the view model.
 */
package com.telravio.deepattract.ui.screen.course

import android.app.Activity
import android.content.Context
import com.alipay.sdk.app.PayTask
import com.telravio.deepattract.data.model.PayResponseVO
import com.telravio.deepattract.ui.viewmodel.UnlockCourseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun payOnIo(
    context: Context,
    vo: PayResponseVO,
    model: UnlockCourseViewModel
) = withContext(Dispatchers.IO) {
    // The context must be an Activity, or this cast throws.
    val alipay = PayTask(context as Activity)
    val payResult = alipay.payV2(vo.payParams, true)
    val resultStatus = payResult["resultStatus"]
    // only "9000" is reported as a successful payment
    val payResultBool = resultStatus == "9000"
    // Any other status, or a missing one, takes the failure branch.
    if (payResultBool) {
        model.onPayEnd(vo.orderNo, true)
    } else {
        model.onPayEnd(vo.orderNo, false)

    }
}
