/*
 * Holds judgment, intro and one-liner text, improvement data and two item lists, all nullable.
 */
package com.telravio.deepattract.data.model

data class RCS06(
    val breakthrough: List<RCNextStepItem>?,
    val card: List<RCNextStepItem>?,
    val core_judgment: String?, // 核心判断
    val improve: RCImprove?,
    val intro: String?,
    val one_liner: String?
)
