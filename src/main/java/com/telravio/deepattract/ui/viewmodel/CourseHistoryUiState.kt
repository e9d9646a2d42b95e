/*
 * Holds the history list, its edit mode and the selected course IDs.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.compose.runtime.mutableStateListOf
import com.telravio.deepattract.data.model.Course

data class CourseHistoryUiState(
    val editable: Boolean = false,
    val list: List<Course> = emptyList(),
    val selectedList: MutableList<Long> = mutableStateListOf()
) {
    /**
     * Returns false on an empty list, and compares only counts, not IDs.
     */
    fun allSelected(): Boolean {
        return list.isNotEmpty() && (selectedList.size == list.size)
    }
}
