/*
 * Classifies a user message as a request for a pushed video or a pushed advisor by matching it
 * against fixed keyword lists. Both checks trim the text, return false on empty input, then accept
 * an exact match on a short phrase list or any contained keyword. The video check also accepts a
 * message containing both a topic and a verb.
 */
package com.telravio.deepattract.data.cloud.orchestration

/** 推视频 / 推专家关键词 */
internal object PushRequestKeywords {

    /** 视频：关键词直出 */
    private val VIDEO_KEYWORDS = listOf(
        "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "", "",
        "", "", "", "",
        "", "", "",
        "", "", "",
        "", "", "", "",
        "", "", "",
        "",
    )

    /** 视频：话题+动作组合 */
    private val VIDEO_TOPICS = listOf("", "", "", "", "")

    private val VIDEO_VERBS = listOf("", "", "看看", "", "", "", "", "", "", "")

    /** 视频：整句极短命中 */
    private val VIDEO_SHORT = listOf("", "", "", "", "")

    /** 专家：关键词直出 */
    private val ADVISOR_KEYWORDS = listOf(
        "",
        "", "", "", "",
        "", "", "",
        "", "", "", "",
        "", "", "", "", "",
        "", "", "", "",
        "", "",
    )

    /** 专家：整句极短命中 */
    private val ADVISOR_SHORT = listOf("", "", "", "", "")

    fun isVideoRequest(text: String): Boolean {
        val t = text.trim()
        if (t.isEmpty()) return false
        if (t.trim(*charArrayOf()) in VIDEO_SHORT) return true
        if (VIDEO_KEYWORDS.any { t.contains(it) }) return true
        val hasTopic = VIDEO_TOPICS.any { t.contains(it) }
        val hasVerb = VIDEO_VERBS.any { t.contains(it) }
        // Neither a topic nor a verb alone is enough: a message with a topic word but no verb
        // returns false.
        return hasTopic && hasVerb
    }

    fun isAdvisorRequest(text: String): Boolean {
        // Listed substrings are removed before matching, so the advisor lists are checked against
        // the text without them.
        val normalized = text.trim()
            .replace("", "")
            .replace("", "")
        if (normalized.isEmpty()) return false
        if (normalized.trim(*charArrayOf()) in ADVISOR_SHORT) return true
        return ADVISOR_KEYWORDS.any { normalized.contains(it) }
    }
}
