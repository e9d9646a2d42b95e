/*
 * Detects, by plain substring matching on the trimmed message, whether a user is asking for a
 * video or course or for a human mentor. Video requests match either a full phrase or any topic
 * word together with any verb word anywhere in the text; advisor requests match full phrases only.
 */
package com.telravio.deepattract.lovecoach.push

/**
 * 用户显式要求推送/视频的关键词检测，
 * 用于本地识别「推荐视频」类意图。
 */
object PushRequestKeywords {
    val VIDEO_REQUEST_KEYWORDS: List<String> = listOf(
        "推荐视频",
        "来个视频",
        "看个技巧",
        "看看视频",
        "有视频吗",
        "视频教程",
        "教程推荐",
        "视频课程",
        "课程推荐",
        "有什么视频",
        "推荐一下视频",
        "想看视频",
        "看教程",
        "视频推荐",
        "教学视频",
        "有教学",
        "教学课",
        "有视频",
        "要课程",
        "要视频",
        "要教程",
        "推荐课程",
        "推荐个视频",
        "推荐个课",
        "有没有课",
        "有没有课程",
        "有没有视频",
        "有课吗",
        "有课程吗",
        "推个视频",
        "推个课",
        "来个课",
        "看看课程",
        "有什么课",
        "有什么课程",
    )

    private val VIDEO_REQUEST_TOPICS: List<String> =
        listOf("视频", "课程", "教程", "教学课", "干货")

    private val VIDEO_REQUEST_VERBS: List<String> = listOf(
        "要", "推荐", "看看", "有没有", "有什么", "推个", "来个",
        "想学", "教我", "有吗",
    )

    fun isVideoRequest(userMessage: String): Boolean {
        val sequence = userMessage.trim()
        // Blank or whitespace-only input is never a request.
        if (sequence.isEmpty()) return false

        if (VIDEO_REQUEST_KEYWORDS.any { sequence.contains(it) }) return true

        val hasTopic = VIDEO_REQUEST_TOPICS.any { sequence.contains(it) }
        val hasVerb = VIDEO_REQUEST_VERBS.any { sequence.contains(it) }
        // Both must appear but need not be adjacent or ordered, so a topic word with no verb
        // returns false.
        return hasTopic && hasVerb
    }

    /**
     * 用户显式要求真人导师。
     */
    fun isAdvisorRequest(userMessage: String): Boolean {
        val sequence = userMessage.trim()
        if (sequence.isEmpty()) return false
        // contains is case-sensitive, so 1V1 typed in upper case does not match.
        return ADVISOR_REQUEST_KEYWORDS.any { sequence.contains(it) }
    }

    val ADVISOR_REQUEST_KEYWORDS: List<String> = listOf(
        "叫导师", "真人老师", "找老师", "找导师", "有导师",
        "有导师吗", "有老师吗", "有没有导师", "有没有老师", "导师吗",
        "老师吗", "真人导师", "情感导师", "连线导师", "一对一", "1对1", "1v1",
        "真人服务", "有真人", "真人指导", "真人情感",
        "要导师", "要老师",
    )
}
