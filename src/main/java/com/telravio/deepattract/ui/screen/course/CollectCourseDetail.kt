/*
 * Forwards course-detail collection straight to the view model's collect call.
 */
package com.telravio.deepattract.ui.screen.course

import com.telravio.deepattract.ui.viewmodel.CourseDetailViewModel

internal fun collectCourseDetail(viewModel: CourseDetailViewModel) {
    viewModel.collect()
}
