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
)
