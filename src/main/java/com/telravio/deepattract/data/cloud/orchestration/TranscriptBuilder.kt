/*
 * Builds a plain-text recent-conversation context for push requests from chat records. build drops
 * suggestion messages, keeps the last 30 records, renders each by role and joins them with
 * newlines. buildPushContext then appends the current input unless the transcript's last user line
 * already equals it.
 */
package com.telravio.deepattract.data.cloud.orchestration

import com.telravio.deepattract.data.model.ChatMessage
import com.telravio.deepattract.data.model.ROLE_AI
import com.telravio.deepattract.data.model.ROLE_SUGGESTIONS
import com.telravio.deepattract.data.model.ROLE_USER

/**
 * 从 ui 层 ChatMessage 列表构建近期对话（供推送算法 context 使用）。
 */
object TranscriptBuilder {

    private const val MAX_TURNS = 15

    fun build(records: List<ChatMessage>): String =
        records
            .filter { it.role != ROLE_SUGGESTIONS }
            .takeLast(MAX_TURNS * 2)
            .joinToString("\n") { msg ->
                when (msg.role) {
                    ROLE_USER -> {
                        // Blank user text falls back to the image count, so an image-only message
                        // still yields a line.
                        val text = msg.content?.takeIf { it.isNotBlank() }
                            ?: msg.images?.takeIf { it.isNotEmpty() }?.let { "${it.size}" }
                            .orEmpty()
                        "$text"
                    }
                    ROLE_AI -> {
                        // Null AI content reads the receiver state's current value, or empty when
                        // there is none.
                        val text = msg.content ?: msg._state_msgReceiver?.value.orEmpty()
                        "$text"
                    }
                    else -> ""
                }
            }
            .trim()

    /**
     * 拼接推视频/推专家 context：内置 transcript + 当前输入（若末条用户消息尚未入库则补上）。
     */
    fun buildPushContext(
        records: List<ChatMessage>,
        latestUserMessage: String,
    ): String {
        val transcript = build(records)
        val latest = latestUserMessage.trim()
        if (latest.isEmpty()) return transcript
        if (transcript.isBlank()) return "$latest"
        // This prevents appending a message that is already stored as the last user line a second
        // time.
        val lastUser = transcript.lines()
            .lastOrNull { it.startsWith("") }
            ?.removePrefix("")
            ?.trim()
        if (lastUser == latest) return transcript
        return "$transcript$latest"
    }
}
