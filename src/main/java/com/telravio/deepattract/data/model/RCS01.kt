/*
 * Holds a nullable judgment text, a one-liner and a list of portrait items.
 */
package com.telravio.deepattract.data.model

data class RCS01(
    val ai_judgment: String?,  // ai判定
    val one_liner: String?,
    val portrait: List<RCNextStepItem>?
)
