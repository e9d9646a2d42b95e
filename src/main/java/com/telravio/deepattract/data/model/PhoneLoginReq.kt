/*
 * Phone login request pairing a phone number with an SMS code; clickId is optional and defaults to
 * null.
 */
package com.telravio.deepattract.data.model

data class PhoneLoginReq(
    val phone: String,
    val smsCode: String,
    val clickId: String? = null
)
