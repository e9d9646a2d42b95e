/*
 * Bundles a context string with numeric factors, mode strings, an optional session id and an
 * optional nested PushIntent; Gson uses the snake_case keys named in SerializedName.
 */
package com.telravio.deepattract.data.cloud.model

import com.google.gson.annotations.SerializedName

/**
 * Only context is required; the rest default, for example loadFactor 0.8, positiveRate 0.6,
 * intimacy 0.4, urge 0.7, both modes auto and conversationState INIT.
 */
data class PushRequest(
    val context: String,
    @SerializedName("load_factor") val loadFactor: Float = 0.8f,
    @SerializedName("positive_rate") val positiveRate: Float = 0.6f,
    val intimacy: Float = 0.4f,
    val urge: Float = 0.7f,
    @SerializedName("trigger_mode") val triggerMode: String = "auto",
    @SerializedName("resource_type") val resourceType: String = "video",
    @SerializedName("experiment_id") val experimentId: String? = null,
    @SerializedName("risk_alert") val riskAlert: Boolean = false,
    @SerializedName("conversation_state") val conversationState: String = "INIT",
    @SerializedName("session_id") val sessionId: String? = null,
    @SerializedName("interaction_mode") val interactionMode: String = "auto",
    @SerializedName("push_intent") val pushIntent: PushIntent? = null,
)
