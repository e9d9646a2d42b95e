/*
 * Holds the current stage with its summary and transition text, plus four lists of next-step
 * items, all nullable.
 */
package com.telravio.deepattract.data.model

/**
 * None of the seven properties has a default, so every constructor call supplies all seven values.
 */
data class RCS04(
    val advantages: List<RCNextStepItem>?,
    val cautions: List<RCNextStepItem>?,
    val characteristics: List<RCNextStepItem>?,
    val opportunities: List<RCNextStepItem>?,
    val stage_current: String?,
    val stage_summary: String?,// 阶段摘要
    val transition_text: String?
)
