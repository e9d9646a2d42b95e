/*
 * Starts player setup for the course in the current UI state; the !! requires that a course is
 * already loaded.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.runtime.State
import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.ui.viewmodel.CourseDetailUiState
import com.telravio.deepattract.ui.viewmodel.CourseDetailViewModel

internal fun initCoursePlayer(viewModel: CourseDetailViewModel, uiState: State<CourseDetailUiState>) =
    viewModel.initPlayer(uiState.value.course!!)
