/*
 * Immutable payment state whose fields all have defaults, so a no-argument call yields the
 * starting value and the data-class copy yields each change.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.PayResponseVO

data class BuyCourseInfo(
    val payType : String = "wechat",
    val checkAgreement : Boolean = false,
    val price : String = "",
    val subtitle : String = "",
    val btnText : String = "",
    val rid : String = "",
    val prepayBody : PayResponseVO? = null,
    val waitPaymentResult : Int = 0
)
