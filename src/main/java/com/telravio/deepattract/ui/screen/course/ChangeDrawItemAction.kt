/*
 * A no-argument callback that hands its fixed course to the view model's changeDrawItem each time
 * it is invoked.
 */
package com.telravio.deepattract.ui.screen.course

import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.ui.viewmodel.CourseCollectViewModel

internal class ChangeDrawItemAction(
    private val viewModel: CourseCollectViewModel,
    private val course: Course,
) : () -> Unit {
    override fun invoke() {
        viewModel.changeDrawItem(course)
    }
}
