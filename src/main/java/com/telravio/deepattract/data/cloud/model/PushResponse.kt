/*
 * Models one cloud push reply that carries video candidates, an advisor suggestion flag, decision
 * settings, push events and a state summary.
 */
package com.telravio.deepattract.data.cloud.model

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the snake_case keys through SerializedName, and every field has a default.
 */
data class PushResponse(
    val candidates: List<PushCandidate> = emptyList(),
    @SerializedName("advisor_suggestion") val advisorSuggestion: Boolean = false,
    @SerializedName("generated_at") val generatedAt: String? = null,
    @SerializedName("decision_config") val decisionConfig: DecisionConfig? = null,
    @SerializedName("push_events") val pushEvents: List<PushEvent> = emptyList(),
    @SerializedName("state_summary") val stateSummary: StateSummary? = null,
)
