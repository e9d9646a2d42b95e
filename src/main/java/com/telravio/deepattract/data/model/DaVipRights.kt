package com.telravio.deepattract.data.model

/**
 * Only the three codes and the name are non-null; the rest may be absent.
 */
data class DaVipRights(
    val vipCode: String,
    val rightsCode: String,
    val rightsName: String,
    val rightsRemark: String?,
    val rightsIcon: String?,
    val cycle: String?,
    val rightsNum: Int?,
    val rightsDescr: String?
) {
    val fullName: String get() = rightsName

    /** How many times the right may be used; blank when unlimited. */
    val rightsValueFormat: String get() = rightsNum?.toString() ?: ""

    /** Per what period the count renews, or null when it does not. */
    val rightsFrequencyFormat: String?
        get() = when (cycle) {
            "day" -> "/天"
            "week" -> "/周"
            "month" -> "/月"
            "year" -> "/年"
            else -> null
        }
}
