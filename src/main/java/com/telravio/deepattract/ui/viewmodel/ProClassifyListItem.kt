/*
 * Pairs a course classify with its courses and an opened flag that defaults to false.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.data.model.CourseClassify

data class ProClassifyListItem(
    val classify: CourseClassify,
    val courseList: List<Course>,
    val opened: Boolean = false,
)
