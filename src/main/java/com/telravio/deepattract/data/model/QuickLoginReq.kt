/*
 * Login request that carries a token; clickId is optional and defaults to null.
 */
package com.telravio.deepattract.data.model

data class QuickLoginReq(
    val token: String,
    val clickId: String? = null
)
