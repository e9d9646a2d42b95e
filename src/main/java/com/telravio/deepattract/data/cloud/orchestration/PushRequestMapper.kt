/*
 * Turns a chat reply's metadata and the user's message into a PushRequest for the push algorithm,
 * and maps the numeric chat mode to the mode strings other calls need. build falls back to a
 * default AgentMeta when the response has none. It then derives urge, trigger mode and resource
 * type from that metadata and the message, and defaults conversationState to INIT. Every mode
 * string comes from ChatModeResolver.bind.
 */
package com.telravio.deepattract.data.cloud.orchestration

import com.telravio.deepattract.lovecoach.push.PushRequestKeywords
import com.telravio.deepattract.data.cloud.model.AgentMeta
import com.telravio.deepattract.data.cloud.model.AgentResponse
import com.telravio.deepattract.data.cloud.model.PushIntent
import com.telravio.deepattract.data.cloud.model.PushRequest
import com.telravio.deepattract.data.cloud.model.PushUrgeScores
import kotlin.ranges.coerceIn

/**
 * chat_response → PushRequest 映射（cloud 层内部）
 */
internal object PushRequestMapper {

    fun build(
        context: String,
        sessionId: String,
        userMessage: String,
        chatMode: Int,
        agentResponse: AgentResponse,
        positiveRate: Float = 0.6f,
    ): PushRequest {
        val meta = agentResponse.meta ?: AgentMeta()
        val urge = resolveUrge(meta.pushUrgeScores)
        val triggerMode = mapTriggerMode(userMessage)
        val resourceType = resolveResourceType(userMessage, meta.pushIntent)

        return PushRequest(
            context = context,
            positiveRate = positiveRate,
            urge = urge,
            triggerMode = triggerMode,
            resourceType = resourceType,
            riskAlert = meta.riskAlert,
            conversationState = meta.conversationState ?: "INIT",
            sessionId = sessionId,
            interactionMode = mapInteractionMode(chatMode),
            pushIntent = meta.pushIntent,
        )
    }

    internal fun resolveUrge(scores: PushUrgeScores?): Float {
        // Takes the larger positive score of video and advisor, or 0.7 when both are null or not
        // positive. Scores above 1 are read as percentages, so 85 becomes 0.85, and anything above
        // 100 becomes 1.
        val raw = listOfNotNull(scores?.video, scores?.advisor)
            .filter { it > 0 }
            .maxOrNull() ?: 0.7f
        val normalized = when {
            raw <= 1f -> raw
            raw <= 100f -> raw / 100f
            else -> 1f
        }
        return normalized.coerceIn(0f, 1f)
    }

    fun mapTriggerMode(userMessage: String): String =
        if (PushRequestKeywords.isVideoRequest(userMessage) || PushRequestKeywords.isAdvisorRequest(userMessage)) "active" else "auto"

    private fun resolveResourceType(userMessage: String, pushIntent: PushIntent?): String = when {
        // An advisor keyword in the message wins over the model's intent. Otherwise contentNeed
        // "advisor" picks advisor, and every other value, including null, gives video.
        PushRequestKeywords.isAdvisorRequest(userMessage) -> "advisor"
        pushIntent?.contentNeed == "advisor" -> "advisor"
        pushIntent?.contentNeed == "none" -> "video"
        else -> "video"
    }

    fun mapInteractionMode(chatMode: Int): String =
        ChatModeResolver.bind(chatMode).pushInteractionMode

    /** BFF 聊天模式参数 */
    fun mapLoveCoachMode(chatMode: Int): String =
        ChatModeResolver.bind(chatMode).bffMode

    /**
     * 按聊天模式解析出的生产 API 类型字符串。
     */
    fun mapProdApiModeStr(chatMode: Int): String =
        ChatModeResolver.bind(chatMode).prodApiType
}
