package com.telravio.deepattract.data.model

import com.google.gson.annotations.SerializedName

// 租户信息
data class UserTenant(
    @SerializedName("tenantId") val tenantId: Long,
    @SerializedName("tenantName") val tenantName: String?,
    @SerializedName("tenantCode") val tenantCode: String?,
    @SerializedName("deptId") val deptId: Long?,
    @SerializedName("deptName") val deptName: String?,
    @SerializedName("expireTime") val expireTime: String?,
    @SerializedName("isSuper") val isSuper: String?,
    @SerializedName("isSpecial") val isSpecial: String?,
    @SerializedName("isOuter") val isOuter: String?,
    @SerializedName("ownerUnitId") val ownerUnitId: Long?
)
