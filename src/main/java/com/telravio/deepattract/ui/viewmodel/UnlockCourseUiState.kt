/*
 * Holds an immutable snapshot of unlock data; every field has a default, so an empty state exists
 * before anything is set.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.data.model.CourseClassify

/**
 * Nullable fields stay null until set, and all properties are val, so changes come from copy().
 */
data class UnlockCourseUiState(
    val type: String = "",
    val id: Long = 0L,
    val singleCourse: Course? = null,
    val allBuyType: Int = 0,
    val classify: CourseClassify? = null,
    val allProCourse: List<Course>? = null,
    val allCoursePrice: String? = null,
    val allCoursePrice3Month: String? = null,
    val allCoursePrice3Day: String? = null
)
