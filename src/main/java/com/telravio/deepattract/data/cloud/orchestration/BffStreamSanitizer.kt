/*
 * Cleans streamed BFF text: reply text is cut at the suggestions marker, and thought text loses
 * the listed strategy phrases. Both filters keep state per stream and recompute from the whole
 * accumulated text on each chunk, so a marker or phrase split across tokens is still caught.
 */
package com.telravio.deepattract.data.cloud.orchestration

/**
 * 净化 BFF SSE 流式文本。
 *
 * - **主气泡**：遇 [MARKER] 停止追加，抹掉标记及之后
 * - **思考链**：抹掉「本轮走 reply 软广」类内部策略句，保留用户可读心理链
 */
object BffStreamSanitizer {

    private const val MARKER = "---SUGGESTIONS"

    /**
     * Applied in list order, with longer phrases first so their bold markers or brackets are
     * removed with them; the last pattern removes any bare occurrence left over.
     */
    private val THOUGHT_LEAKED_REGEXES = listOf(
        Regex("【本轮\\s*reply\\s*软广】"),
        Regex("本轮走\\s*\\*\\*reply\\s*软广\\*\\*"),
        Regex("本轮走\\s*\\*\\*气泡软广\\*\\*"),
        Regex("reply\\s*软广", RegexOption.IGNORE_CASE),
        Regex("气泡\\s*软广"),
        Regex("导师\\s*软广"),
        Regex("真人导师[（(]\\s*软广\\s*[）)]"),
        Regex("软广"),
    )

    /** 从完整累积文本中裁掉建议选项标记及之后内容。 */
    fun stripSuggestionsMarker(text: String): String {
        val idx = text.indexOf(MARKER)
        if (idx < 0) return text
        return text.substring(0, idx).trimEnd()
    }

    /** 净化 BFF thought 事件（合并 buffer 或单条 delta）。 */
    fun sanitizeThought(text: String): String {
        var cleaned = text
        THOUGHT_LEAKED_REGEXES.forEach { re ->
            cleaned = cleaned.replace(re, "")
        }
        // Removing a phrase can leave empty brackets or an empty bold pair such as ****, so these
        // are dropped afterwards.
        cleaned = cleaned
            .replace(Regex("[（(]\\s*[）)]"), "")
            .replace(Regex("\\*\\*\\s*\\*\\*"), "")
        return cleaned
    }

    /**
     * 主气泡流式过滤：遇 [MARKER] 即停。
     * 须对累积全文判定，不得仅判单条 delta（标记可能跨 token）。
     */
    class ReplyStreamFilter {
        private var displayText = ""
        private var suppressed = false

        fun append(chunk: String): String {
            // After the marker has been seen, every later chunk is ignored and the same cut text
            // is returned.
            if (suppressed || chunk.isEmpty()) return displayText
            val combined = displayText + chunk
            val markerIdx = combined.indexOf(MARKER)
            // Example: shown text "Hi " plus the chunk "---SUGGESTIONS" finds the marker at index
            // 3, so the display becomes "Hi" and suppression starts.
            if (markerIdx >= 0) {
                suppressed = true
                displayText = combined.substring(0, markerIdx).trimEnd()
            } else {
                displayText = combined
            }
            return displayText
        }

        /** 是否已遇到 [MARKER] 并停止追加。 */
        fun wasSuppressed(): Boolean = suppressed
    }

    /** 思考区过滤：对累积全文净化，覆盖单 delta 与跨 token 的软广。 */
    class ThoughtStreamFilter {
        private var raw = ""

        fun append(chunk: String): String {
            // Output can shrink between calls, because a phrase that completes across chunks is
            // also removed from text that was already returned.
            if (chunk.isEmpty()) return sanitizeThought(raw)
            raw += chunk
            return sanitizeThought(raw)
        }

        /**
         * Call this at stream end. It trims the buffer itself, so any later append builds on the
         * shortened text.
         */
        fun flush(): String {
            // 去掉可能被 token 边界拆开的尾部「软」
            if (raw.endsWith("软")) raw = raw.dropLast(1)
            return sanitizeThought(raw)
        }
    }
}
