/*
 * Carries one video result with a numeric score, text and nested metadata, and every field is
 * nullable.
 */
package com.telravio.deepattract.data.model

data class AiChatVideoVO(
    val id: String?,
    val metadata: AiChatVideoMetadataVO?,
    val score: Double?,
    val source: String?,
    val text: String?,
    val title: String?
)
