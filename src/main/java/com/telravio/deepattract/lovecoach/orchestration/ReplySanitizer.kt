/*
 * Replaces blank replies, and replies that contain any marker phrase, with a fixed fallback
 * message; any other reply passes through unchanged.
 */
package com.telravio.deepattract.lovecoach.orchestration

object ReplySanitizer {
    private const val FALLBACK = "抱歉，我这边暂时有点卡顿。你可以换个方式再说说看，或稍后再试。"

    private val poisonMarkers = listOf(
        "你的JSON输出",
        "缺少以下必需字段",
        "你的输出无法解析",
    )

    fun sanitize(reply: String, @Suppress("UNUSED_PARAMETER") userMessage: String): String {
        val text = reply.trim()
        if (text.isBlank()) return FALLBACK
        val poisoned = poisonMarkers.any { marker -> text.contains(marker) }
        if (poisoned) return FALLBACK
        // The original untrimmed reply is returned; trimming only affects the checks.
        return reply
    }
}
