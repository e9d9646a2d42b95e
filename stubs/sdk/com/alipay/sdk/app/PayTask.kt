/*
 * Stand-in for the Alipay SDK (a billing service): no payment can be made here, so every payment comes
 * back as cancelled by the user (resultStatus 6001), and nothing is paid.
 */
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to "6001", "memo" to "用户中途取消", "result" to "")
}
