/*
 * Order record with mostly string fields, plus a mapping from product type to a drawable icon
 * resource.
 */
package com.telravio.deepattract.data.model

import com.telravio.R

data class OrderVO(
    val orderId: Long,
    val orderNo: String,
    val productType: String,
    val productTypeLabel: String,
    val buyType: String,
    val payType: String,
    val rid: String?,
    val title: String,
    val userId: Long,
    val amount: String,
    val status: String,
    val createAt: String,
    val paymentAt: String?
) {
    fun getOrderIcon(): Int {
        // Exact, case-sensitive match on productType: "vip" and "svr_consult" get their own icons,
        // and every other value falls back to the course icon.
        return when (productType) {
            "vip" -> R.drawable.ic_order_vip
            "svr_consult" -> R.drawable.ic_order_zixun
            else -> R.drawable.ic_order_course
        }
    }
}
