/*
 * Request payload that pairs a session id with an integer num.
 */
package com.telravio.deepattract.data.model

data class DelLastAIReq(
    val sessionId: Long,
    val num: Int
)
