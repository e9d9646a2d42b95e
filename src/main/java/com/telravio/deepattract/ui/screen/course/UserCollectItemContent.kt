package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.ui.viewmodel.CourseCollectUiState
import com.telravio.deepattract.ui.viewmodel.CourseCollectViewModel

/**
 * 将「第 index 条 Course + 选中状态 + 打开逻辑」打成一块。
 */
internal class UserCollectItemContent(
    private val items: List<Course>,
    private val viewModel: CourseCollectViewModel,
    private val uiState: State<CourseCollectUiState>,
    private val navHostController: NavHostController,
) {
    /**
     * Builds the row for the course at index. It reads edit mode, the selected ids and the open
     * drawer item from the shared UI state, and it gives the row three callbacks: change the
     * drawer item, remove the course, and open or select it. Each callback is remembered with its
     * inputs as keys, so a recomposition reuses it until the view model, the course, the state
     * holder or the controller changes.
     */
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // An index outside items throws here.
        val item = items[index]
        // Reading uiState.value during composition makes the row recompose when the state changes.
        // The row counts as checked when its courseId is in selectedList.
        UserCollectCourseItem(
            editable = uiState.value.editable,
            isChecked = uiState.value.selectedList.contains(item.courseId),
            openItem = uiState.value.openDrawItem,
            onOpen = remember(viewModel, item) { ChangeDrawItemAction(viewModel, item) },
            item = item,
            unCollect = remember(viewModel, item) {
                UnCollectAction(this.viewModel, item)
            }, click = remember(uiState, viewModel, item, navHostController) {
                // The action is keyed on uiState but reads it only when tapped, so it always sees
                // the current edit mode.
                OpenCourseAction(viewModel, item, navHostController, uiState)
            }
        )
    }
}
