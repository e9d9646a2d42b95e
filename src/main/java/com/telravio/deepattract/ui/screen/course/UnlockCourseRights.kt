/*
 * Immutable value pairing an integer icon with a string label.
 */
package com.telravio.deepattract.ui.screen.course

data class UnlockCourseRights(
    val icon: Int,
    val label: String
)
