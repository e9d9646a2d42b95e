/*
 * Holds a login result that Gson maps from the JSON keys named in each SerializedName annotation;
 * realName and the tenant list may be null.
 */
package com.telravio.deepattract.data.model

import com.google.gson.annotations.SerializedName

data class TokenVo(
        @SerializedName("token")
        val token: String,
        @SerializedName("userId")
        val userId: Long,
        @SerializedName("username")
        val username: String,
        @SerializedName("realName")
        val realName: String?,
        @SerializedName("userTenantList")
        val userTenantList: List<UserTenant>?,
)
