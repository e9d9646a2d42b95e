/*
 * Builds a PushRequest from chat context and a loose meta map, and normalizes free-form mode and
 * state strings to fixed sets with defaults. buildPushRequest reads risk_alert and
 * conversation_state from meta, falls back to the caller's values when they are missing, then
 * passes each value through the normalizers.
 */
package com.telravio.deepattract.lovecoach.orchestration

import com.telravio.deepattract.lovecoach.data.PushRequest
import com.telravio.deepattract.lovecoach.push.PushRequestKeywords

object PushRequestMapper {
    private val ALLOWED_STATES = setOf("INIT", "GATHERING", "DEEPENING", "TAILORING")

    fun normalizeInteractionMode(raw: String?): String {
        // Null or unrecognized input ends as "auto"; for example, " Emotion_Analysis " trims and
        // lowercases to emotion_analysis, which maps to "mentor".
        val mode = raw?.trim()?.lowercase().orEmpty()
        return when (mode) {
            "mentor", "proxy_chat", "auto" -> mode
            "emotion_analysis" -> "mentor"
            else -> "auto"
        }
    }

    fun normalizeConversationState(raw: String?): String {
        val state = raw?.trim()?.uppercase().orEmpty()
        // A blank or unknown state, such as "done", becomes "INIT".
        return if (state in ALLOWED_STATES) state else "INIT"
    }

    fun parseMetaBoolean(meta: Map<String, Any?>, key: String, default: Boolean = false): Boolean {
        // A null entry counts as absent and yields the default; 0.5 gives false because toInt
        // truncates it to 0, and "yes" gives false.
        val v = meta[key] ?: return default
        return when (v) {
            is Boolean -> v
            is Number -> v.toInt() != 0
            is String -> v.equals("true", ignoreCase = true) || v == "1"
            else -> default
        }
    }

    fun mapTriggerMode(userMessage: String): String =
        if (PushRequestKeywords.isVideoRequest(userMessage)) "active" else "auto"

    fun buildPushRequest(
        context: String,
        userMessage: String,
        meta: Map<String, Any?>,
        positiveRate: Float,
        urge: Float,
        sessionId: String,
        interactionMode: String,
        fallbackRisk: Boolean = false,
        fallbackState: String = "INIT",
    ): PushRequest {
        val riskAlert = parseMetaBoolean(meta, "risk_alert", fallbackRisk)
        // A non-string value is ignored rather than throwing, so fallbackState is used.
        val conversationState = meta["conversation_state"] as? String
            ?: fallbackState

        return PushRequest(
            context = context,
            positive_rate = positiveRate,
            urge = urge,
            trigger_mode = mapTriggerMode(userMessage),
            risk_alert = riskAlert,
            conversation_state = normalizeConversationState(conversationState),
            session_id = sessionId,
            interaction_mode = normalizeInteractionMode(interactionMode),
        )
    }
}
