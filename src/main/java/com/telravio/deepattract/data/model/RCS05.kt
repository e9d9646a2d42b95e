/*
 * Holds explanation entries, a space value and summary text, all nullable.
 */
package com.telravio.deepattract.data.model

data class RCS05(
    val explanation: List<RCExplanation>?,
    val space: RCSpace?,
    val summary: String?
)
