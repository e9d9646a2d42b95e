/*
 * Holds six nullable strings, and RCImprove reuses it for next steps, shortcomings and weekly
 * plans.
 */
package com.telravio.deepattract.data.model

data class RCNextStepItem(
    val severity: String?,
    val day_range: String?,
    val context: String?,
    val description: String?,
    val probability: String?,
    val title: String?
)
