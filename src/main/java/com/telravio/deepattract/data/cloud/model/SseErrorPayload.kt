/*
 * Holds a nullable error code and message, both null by default.
 */
package com.telravio.deepattract.data.cloud.model

data class SseErrorPayload(
    val code: String? = null,
    val message: String? = null,
)
