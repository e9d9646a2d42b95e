/*
 * SMS login form state; every field starts empty, false or zero.
 */
package com.telravio.deepattract.ui.viewmodel

data class SmsLoginState(
    val phone: String = "",
    val smsCode: String = "",
    val checkAgreement: Boolean = false,
    val smsLockTime: Int = 0,
)
