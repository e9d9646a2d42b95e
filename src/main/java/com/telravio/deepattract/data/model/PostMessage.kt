/*
 * Chat message payload in which only title, sessionId and msg have no defaults, so callers must
 * supply them.
 */
package com.telravio.deepattract.data.model

data class PostMessage(
    val title: String?,
    val archiveId: Long? = null,
    val messages: List<ChatMessage> = emptyList(),
    val sessionId: Long?,
    val msg: String?,
    val images: List<ChatImage>? = null,
    val type: String = ""
)
