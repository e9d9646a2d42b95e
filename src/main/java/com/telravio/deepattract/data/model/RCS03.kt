/*
 * Holds a conclusion, a dimension list, signals and a trend summary, all nullable.
 */
package com.telravio.deepattract.data.model

data class RCS03(
    val conclusion: String?,
    val dim: List<RCDim>?,
    val signals: RCSignals?,
    val trend_summary: String?
)
