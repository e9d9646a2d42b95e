/*
 * Login request body sent as JSON; the password field is written under the key pwd, and both SMS
 * fields are optional.
 */
package com.telravio.deepattract.data.model

import com.google.gson.annotations.SerializedName

data class LoginVo(
    @SerializedName("username") val username: String,
    @SerializedName("pwd") val password: String,
    @SerializedName("smsCode") val smsCode: String? = null,
    @SerializedName("smsId") val smsId: String? = null
)
