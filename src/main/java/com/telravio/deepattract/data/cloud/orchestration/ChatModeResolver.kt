/*
 * Maps the three UI chat modes to the strings each backend expects, and maps them back. Every path
 * goes through normalizeIndex, so any value other than proxy or analysis counts as auto. bind
 * returns the Prod type, BFF mode and push mode together, and applyToProfileSnapshot writes the
 * BFF mode into the snapshot.
 */
package com.telravio.deepattract.data.cloud.orchestration

import com.google.gson.JsonObject
import com.telravio.deepattract.data.model.ChatSession

/**
 * UI 模式与 Prod `type` / BFF `interaction_mode` 的**唯一绑定表**。
 *
 * UI 下标：0=自动、1=代答、2=导师 → 落库 [ChatSession.type] 同下标。
 * Prod `chat.type` 为**语义串**：`proxy_chat` | `emotion_analysis`；推送 meta 的 `interaction_mode`：`proxy_chat` | `mentor` | `auto`。
 */
object ChatModeResolver {

    const val MODE_AUTO = 0
    const val MODE_PROXY = 1
    const val MODE_ANALYSIS = 2

    /** 发消息前查表：UI 下标 → 三套 key（PATCH / BFF / push mode） */
    data class Binding(
        val index: Int,
        val prodApiType: String,
        val bffMode: String,
        val pushInteractionMode: String,
    )

    fun bind(modeIndex: Int): Binding {
        /**
         * Because the index is normalized first, an unknown index such as 5 gets the auto binding.
         */
        val idx = normalizeIndex(modeIndex)
        return when (idx) {
            MODE_PROXY -> Binding(
                index = MODE_PROXY,
                prodApiType = "proxy_chat",
                bffMode = "proxy_chat",
                pushInteractionMode = "proxy_chat",
            )
            MODE_ANALYSIS -> Binding(
                index = MODE_ANALYSIS,
                prodApiType = "emotion_analysis",
                bffMode = "mentor",
                pushInteractionMode = "mentor",
            )
            else -> Binding(
                index = MODE_AUTO,
                prodApiType = "",
                bffMode = "auto",
                pushInteractionMode = "auto",
            )
        }
    }

    /** Prod 列表 `type` 字段（语义串）→ UI 下标 */
    fun fromProdApiType(type: String?): Int {
        // Matching ignores surrounding spaces and letter case. Null falls to the else branch and
        // yields auto, while a numeric string such as "2" is read as an index and gives analysis.
        return when (type?.trim()?.lowercase()) {
            "proxy_chat", "proxy" -> MODE_PROXY
            "emotion_analysis", "mentor", "analysis" -> MODE_ANALYSIS
            "" -> MODE_AUTO
            else -> type?.toIntOrNull()?.let { normalizeIndex(it) } ?: MODE_AUTO
        }
    }

    /**
     * A session's stored type takes priority; uiMode is used only when there is no session.
     */
    fun effectiveMode(session: ChatSession?, uiMode: Int): Int =
        normalizeIndex(session?.type ?: uiMode)

    fun normalizeSession(session: ChatSession): ChatSession {
        val idx = normalizeIndex(session.type)
        // Returns the same instance when the type is already valid; otherwise it returns a copy
        // whose type is auto.
        return if (idx == session.type) session else session.copy(type = idx)
    }

    /** profile_snapshot 必带 interaction_mode */
    fun applyToProfileSnapshot(snapshot: JsonObject?, binding: Binding): JsonObject {
        // Deep-copies the snapshot so the caller's object is left unchanged; any existing
        // interaction_mode is overwritten.
        val base = snapshot?.deepCopy() ?: JsonObject()
        base.addProperty("interaction_mode", binding.bffMode)
        return base
    }

    fun normalizeIndex(raw: Int): Int = when (raw) {
        MODE_PROXY -> MODE_PROXY
        MODE_ANALYSIS -> MODE_ANALYSIS
        else -> MODE_AUTO
    }
}
