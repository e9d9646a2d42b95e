/*
 * Payment state like BuyCourseInfo without subtitle, button text or rid; price defaults to "--"
 * instead of an empty string.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.PayResponseVO

data class BuyLoveUpCardInfo(
    val payType : String = "wechat",
    val checkAgreement : Boolean = false,
    val price : String = "--",
    val prepayBody : PayResponseVO? = null,
    val waitPaymentResult : Int = 0
)
