package com.telravio.deepattract.data.cloud.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Agent Meta -- Agent 回复附带的元数据。
 */
data class AgentMeta(
    @SerializedName("target_id")
    val targetId: String? = null,
    @SerializedName("risk_alert")
    val riskAlert: Boolean = false,
    @SerializedName("conversation_state")
    val conversationState: String? = null,
    @SerializedName("info_score")
    val infoScore: Int? = null,
    val mood: JsonObject? = null,
    @SerializedName("profile_patch")
    val profilePatch: JsonObject? = null,
    @SerializedName("profile_version")
    val profileVersion: Int? = null,
    @SerializedName("push_intent")
    val pushIntent: PushIntent? = null,
    @SerializedName("push_urge_scores")
    val pushUrgeScores: PushUrgeScores? = null,
)
