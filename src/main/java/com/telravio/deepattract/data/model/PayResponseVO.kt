/*
 * Holds a payment response as immutable, non-null strings, covering order number, payment
 * parameters, QR code URL, status and signing fields.
 */
package com.telravio.deepattract.data.model

data class PayResponseVO(
    val orderNo: String,
    val payParams: String,
    val qrCodeUrl: String,
    val status: String,
    val message: String,
    val createAt: String,
    val mchid: String,
    val nonceStr: String,
    val sign: String,
    val timeStamp: String,
    val payType: String
)
