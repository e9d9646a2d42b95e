/*
 * Holds one plan entry with a day range, title and description, each possibly null.
 */
package com.telravio.deepattract.data.model

data class SICPlanItem(
    val day_range: String?,
    val description: String?,
    val title: String?
)
