/*
 * Holds basis items with summary and footer text, all nullable.
 */
package com.telravio.deepattract.data.model

data class RCS02(
    val basis: List<RCNextStepItem>?,
    val footer: String?,
    val summary: String?
)
