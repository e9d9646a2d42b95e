/*
 * Immutable chat entry; isUser is a separate field from role, and all three are required.
 */
package com.telravio.deepattract.lovecoach.data

data class ChatMessage(
    val role: String,
    val text: String,
    val isUser: Boolean
)
