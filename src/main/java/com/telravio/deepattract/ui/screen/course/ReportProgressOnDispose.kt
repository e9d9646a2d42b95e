/*
 * Reports the current playback progress to the view model when the disposable effect leaves
 * composition, reading the state at dispose time rather than at creation.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import com.telravio.deepattract.ui.viewmodel.CourseDetailUiState
import com.telravio.deepattract.ui.viewmodel.CourseDetailViewModel

internal class ReportProgressOnDispose(
    private val viewModel: CourseDetailViewModel,
    private val uiState: State<CourseDetailUiState>
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.reportProgress(6, uiState.value.curProgress)
    }
}
