/*
 * Holds one day's display text, numeric value and position index.
 */
package com.telravio.deepattract.ui.component

data class DayOfMonth(
    val text: String,
    val value: Int,
    val index: Int
)
