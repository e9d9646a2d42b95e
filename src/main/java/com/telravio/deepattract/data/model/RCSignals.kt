/*
 * Groups next-step items as attention, neutral or positive, and each list may be null.
 */
package com.telravio.deepattract.data.model

data class RCSignals(
    val attention: List<RCNextStepItem>?,
    val neutral: List<RCNextStepItem>?,
    val positive: List<RCNextStepItem>?
)
