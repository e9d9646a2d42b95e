/*
 * Sealed hierarchy with day, month and year cases; each passes its date and index up to the shared
 * snappedLocalDate and snappedIndex properties.
 */
package com.telravio.deepattract.ui.component

import java.time.LocalDate

sealed class SnappedDate(
    val snappedLocalDate: LocalDate,
    val snappedIndex: Int
) {
    data class DayOfMonth(val localDate: LocalDate, val index: Int) : SnappedDate(localDate, index)
    data class Month(val localDate: LocalDate, val index: Int) : SnappedDate(localDate, index)
    data class Year(val localDate: LocalDate, val index: Int) : SnappedDate(localDate, index)
}
