/*
 * Holds five nullable strings; progress_index and risk_level are kept as text rather than numbers.
 */
package com.telravio.deepattract.data.model

data class RCHeader(
    val current_stage: String?,
    val progress_index: String?,
    val risk_level: String?,
    val risk_level_hint: String?,
    val type: String?
)
