/*
 * Holds the state for a course list screen: search text, chosen tab index, tab and classify lists,
 * course lists, optional price strings and search history.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.compose.runtime.snapshots.SnapshotStateList

import androidx.compose.runtime.mutableStateListOf

import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.data.model.CourseClassify

/**
 * Tabs start as All then Pro; selectTab 0 points at the first one, and null prices mean none are
 * set yet.
 */
data class CourseListUiState(
    val search: String = "",
    val selectTab: Int = 0,
    val classifyTabList: SnapshotStateList<SelectTab> = mutableStateListOf(SelectTab.All, SelectTab.Pro),
    val classifyList: List<CourseClassify> = listOf(),
    val normalCourseList: List<Course> = listOf(),
    val allProCourseList: List<Course> = listOf(),
    val allCoursePrice: String? = null,
    val allCoursePrice3Month: String? = null,
    val allCoursePrice3Day: String? = null,
    val proClassifyList: SnapshotStateList<ProClassifyListItem> = mutableStateListOf(),
    val searchHistory: List<String> = listOf()
)
