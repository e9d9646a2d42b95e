/*
 * Holds the optional fields of an order-creation request as one immutable value.
 */
package com.telravio.deepattract.data.model

/**
 * Every field defaults to null, so callers name only the fields a given order needs.
 */
data class CreateOrderRequest(
    val productType: String? = null,
    val rid: String? = null,
    val payType: String? = null,
    val buyType: String? = null,
    val subscribeCycle: String? = null,
    val transactionId: String? = null,
    val receiptData: String? = null,
    val clientIp: String? = null,
    val deviceInfo: String? = null
)
