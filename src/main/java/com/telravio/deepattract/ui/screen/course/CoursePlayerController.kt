/*
 * Adapts the generic player control callbacks to the course detail screen. Play, pause and seek
 * act on the player held in the current UI state, and each seek is also reported to the view
 * model. The full-screen toggle flips a caller-owned flag, and speed clicks pass through to the
 * view model. State is read at call time, so every callback sees the latest values.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.telravio.deepattract.ui.component.VodPlayerController
import com.telravio.deepattract.ui.viewmodel.CourseDetailUiState
import com.telravio.deepattract.ui.viewmodel.CourseDetailViewModel
import kotlin.math.floor

internal class CoursePlayerController(
    private val uiState: State<CourseDetailUiState>,
    private val viewModel: CourseDetailViewModel,
    private val fullScreenState: MutableState<Boolean>
) : VodPlayerController {

    override fun playStateChange(state: Boolean) {
        if (state) uiState.value.player!!.start() else uiState.value.player!!.pause()
    }

    override fun seekTo(progress: Float) {
        // The progress fraction scales maxProgress before flooring, so 0.25 of 8000 seeks to 2000.
        uiState.value.player!!.seekTo(
            floor((uiState.value.maxProgress * progress)).toLong()
        )
        viewModel.reportProgress(3, floor((uiState.value.maxProgress * progress)).toLong())
    }

    override fun fullScreen() {
        fullScreenState.value = !fullScreenState.value
    }

    override fun clickSpeed() {
        viewModel.clickSpeed()
    }
}
