/*
 * Snapshot of a paid order and its product, deriving a display name from the product type for the
 * payment-success screen.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.data.model.CourseClassify
import com.telravio.deepattract.data.model.OrderVO

data class CoursePaySuccessUiState(
    val orderVO: OrderVO? = null,
    val singleCourse: Course? = null,
    val classify: CourseClassify? = null,
    val productType: String = "",
) {
    /**
     * Yields "" for unknown types, or while the matching course or classify is still null.
     */
    val productName: String
        get() =
            when (productType) {
                "course_single" -> singleCourse?.title ?: ""
                "course_all" -> "全部pro课程"
                "course_classify" -> classify?.classifyName ?: ""
                else -> ""
            }
}
