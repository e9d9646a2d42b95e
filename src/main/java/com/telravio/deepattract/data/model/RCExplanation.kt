/*
 * Holds five nullable text fields, so readers must handle any missing value.
 */
package com.telravio.deepattract.data.model

data class RCExplanation(
    val level_label: String?,
    val suggestion: String?,
    val description: String?,
    val summary: String?,
    val title: String?
)
