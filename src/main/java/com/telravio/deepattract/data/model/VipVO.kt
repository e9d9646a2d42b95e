/*
 * Holds one membership tier's display data, with its prices kept as strings in yuan, and derives
 * the saving and per-month texts shown for each billing period. Each preferential getter subtracts
 * the sale price from the original price and formats the result with at most two decimals. The
 * remark getters build their text on those results. A missing or unparseable price makes the price
 * getters return an empty string instead of throwing.
 */
package com.telravio.deepattract.data.model

import java.text.DecimalFormat

/**
 * 视图对象 vipVO
 */
data class VipVO(
    val vipCode: String = "",
    val vipName: String = "",
    val vipIcon: String? = null,
    val vipLevel: Int = 0,
    val scene: String? = null,
    val remark: String? = null,
    // 会员月价配置（元）
    val priceMonth: String? = null,
    // 会员月原价（元）
    val priceMonthOld: String? = null,
    // 会员季价配置（元）
    val priceQuarter: String? = null,
    // 会员季原价（元）
    val priceQuarterOld: String? = null,
    // 会员年价配置（元）
    val priceYear: String? = null,
    // 会员年原价（元）
    val priceYearOld: String? = null,
    val createAt: String? = null,
    val rightsList: List<DaVipRights>? = null,
) {
    /**
     *判断Vip是否是SVip
     */
    val isSpro:Boolean get() = vipCode == "Spro"
    /**
     *月价优惠备注
     */
    val monthPriceRemark:String get() {
        // Unlike the quarter and year remarks, this one shows only the saving, with no per-month
        // figure.
        return try {
            // monthPreferential is empty exactly when a price is missing or not a number.
            monthPreferential.takeIf { it.isNotEmpty() }?.let { "立省¥$it" } ?: ""
        }catch (e:Exception){
            ""
        }
    }

    /**
     *月价优惠
     */
    val monthPreferential:String get() {
        return try {
            val format = DecimalFormat("0.##")
            // Float subtraction can leave tiny errors: 30 minus 19.9 is not exactly 10.1, but the
            // "0.##" pattern rounds it to "10.1".
            val preferential = (priceMonthOld!!.toFloat() - priceMonth!!.toFloat())
            format.format(preferential)
        }catch (e:Exception){
            ""
        }
    }

    /**
     * 季价优惠
     */
    val quarterPreferential:String get() {
        return try {
            val format = DecimalFormat("0.##")
            val preferential = (priceQuarterOld!!.toFloat() - priceQuarter!!.toFloat())
            format.format(preferential)
        }catch (e:Exception){
            ""
        }
    }

    /**
     * 年价优惠
     */
    val yearPreferential:String get() {
        return try {
            val format = DecimalFormat("0.##")
            val preferential = (priceYearOld!!.toFloat()- priceYear!!.toFloat())
            format.format(preferential)
        }catch (e:Exception){
            ""
        }
    }

    /**
     *季价优惠备注
     */
    val quarterPriceRemark:String get() {
        // For example, a priceQuarter of "59.7" gives about 19.9 per month on the first line, and
        // the saving follows after the line break.
        return try {
            val format = DecimalFormat("0.##")
            "约¥${format.format(priceQuarter!!.toFloat()/3)}/月\n立省¥$quarterPreferential"
        }catch (e:Exception){
            ""
        }
    }

    /**
     *年价优惠备注
     */
    val yearPriceRemark:String get() {
        // Divides the yearly price by 12, so "199" gives "16.58" per month.
        return try {
            val format = DecimalFormat("0.##")
            "约¥${format.format(priceYear!!.toFloat()/12)}/月\n立省¥$yearPreferential"
        }catch (e:Exception){
            ""
        }
    }

    /** The level's display name. */
    val vipLevelName: String get() = vipName
}
