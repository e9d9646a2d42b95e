/*
 * A click handler for one collected course that chooses between selecting the course and
 * navigating, based on the UI state at tap time.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.ui.viewmodel.CourseCollectUiState
import com.telravio.deepattract.ui.viewmodel.CourseCollectViewModel

internal class OpenCourseAction(
    private val viewModel: CourseCollectViewModel,
    private val course: Course,
    private val navHostController: NavHostController,
    private val uiState: State<CourseCollectUiState>,
) : () -> Unit {
    override fun invoke() {
        // The state is read when the handler is invoked, not when it is built, so a later switch
        // into edit mode is still honoured; in edit mode a tap only goes to selectChange and never
        // navigates.
        if (uiState.value.editable) viewModel.selectChange(course)
        else {
            // Locked courses go to the unlock route with the same fixed type and id whichever
            // course was tapped; unlocked ones open CourseDetail with their own courseId, so 42
            // gives CourseDetail/42.
            if (!course.currentUnlockState) {
                navHostController.navigate(
                    "UnlockCourse/{type}/{id}".replace("{type}", "course_all")
                        .replace("{id}", "1")
                )
            } else {
                navHostController.navigate("CourseDetail/{id}".replace("{id}", "${course.courseId}"))
            }
        }
    }
}
