/*
 * Animates the pager to the tab index in UI state; as a suspend function, it must run inside a
 * coroutine.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import com.telravio.deepattract.ui.viewmodel.CourseDetailUiState

internal suspend fun scrollToCurrentTab(
    pagerState: PagerState,
    uiState: State<CourseDetailUiState>
) {
    pagerState.animateScrollToPage(uiState.value.tabIndex)
}
