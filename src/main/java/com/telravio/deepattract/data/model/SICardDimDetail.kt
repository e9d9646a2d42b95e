package com.telravio.deepattract.data.model

/** 各维度详情 */
data class SICardDimDetail(
    val common_behaviors: List<String>?,
    val core_problem: String?,
    val improvement_direction: String?,
    val next_steps: List<SICPlanItem>?,
    val score: String?,
    val self_insight: String?,
    val shortcomings: List<SICPlanItem>?,
    val weekly_plan: List<SICPlanItem>?,
    val _enum: C_SICDim? = null,
)
