/*
 * Holds the VIP purchase screen state and derives the price, code and discount of the chosen plan.
 * curTab 0 selects proVip and any other tab selects sproVip, while basicVip is not read here.
 * curBuyType values 1, 2 and 3 pick the month, quarter and year fields, and any other value gives
 * an empty string.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.PayResponseVO
import com.telravio.deepattract.data.model.VipVO

data class VipDetailUiState (
    val curTab: Int = 0,
    val curBuyType: Int = 0,
    val proVip: VipVO? = null,
    val sproVip: VipVO? = null,
    val basicVip: VipVO? = null,
    val checkAgreement: Boolean = false,
    val prepayBody: PayResponseVO? = null,
    val waitPaymentResult: Int = 0,
    val payType: String = "wechat",
) {
    fun getPayment(): String {
        val vip = if (curTab == 0) proVip else sproVip
        if (vip == null) return ""
        return when(curBuyType){
            1->vip.priceMonth
            2->vip.priceQuarter
            // If the chosen price field is null, the !! throws rather than returning an empty
            // string.
            3->vip.priceYear
            else->""
        }!!
    }
    fun getVipCode(): String {
        val vip = if (curTab == 0) proVip else sproVip
        if (vip == null) return ""
        return vip.vipCode
    }
    fun getPreferential(): String {
        val vip = if (curTab == 0) proVip else sproVip
        if (vip == null) return ""
        return when(curBuyType){
            1->vip.monthPreferential
            2->vip.quarterPreferential
            3->vip.yearPreferential
            else->""
        }
    }
    /**
     * Depends only on curBuyType, so it returns a cycle even when no VIP is loaded.
     */
    fun getCycle(): String {
        return when(curBuyType){
            1->"month"
            2->"quarter"
            3->"year"
            else->""
        }
    }
}
