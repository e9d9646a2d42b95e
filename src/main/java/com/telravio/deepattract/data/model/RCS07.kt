/*
 * Bundles next-step item lists, a prediction summary and timeline entries, each nullable and
 * possibly absent.
 */
package com.telravio.deepattract.data.model

data class RCS07(
    val inspiration: List<RCNextStepItem>?,
    val prediction_summary: String?,
    val roadmap: List<RCNextStepItem>?,
    val scenario: List<RCNextStepItem>?,
    val vars: List<RCNextStepItem>?,
    val timeline: List<RCS07Timeline>?
)
