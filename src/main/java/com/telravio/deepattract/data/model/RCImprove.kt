/*
 * Combines nullable text with three nullable lists of RCNextStepItem. The score is a string, and a
 * null list is distinct from an empty one.
 */
package com.telravio.deepattract.data.model

data class RCImprove(
    val common_behaviors: List<String>?,
    val core_problem: String?,
    val her_likely_feeling: String?,
    val improvement_direction: String?,
    val next_steps: List<RCNextStepItem>?,
    val score: String?,
    val shortcomings: List<RCNextStepItem>?,
    val weekly_plan: List<RCNextStepItem>?
)
