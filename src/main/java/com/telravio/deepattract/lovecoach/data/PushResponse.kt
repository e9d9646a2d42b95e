/*
 * Returns candidate videos, an advisor flag, a generation time and decision settings.
 */
package com.telravio.deepattract.lovecoach.data

data class PushResponse(
    val candidates: List<CandidateVideo>,
    val advisor_suggestion: Boolean,
    val generated_at: String,
    val decision_config: DecisionConfig = DecisionConfig()
)
