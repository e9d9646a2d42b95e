/*
 * Renders one course row of a lazy list from its index. It reads edit mode, selection and the open
 * drawer item from shared UI state, and sends row events to the view model. A tap either toggles
 * selection or navigates, depending on edit mode and unlock state.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.ui.viewmodel.CourseCollectUiState
import com.telravio.deepattract.ui.viewmodel.CourseHistoryViewModel

class ItemContent(
    private val items: List<Any?>,
    private val viewModel: CourseHistoryViewModel,
    private val uiState: State<CourseCollectUiState>,
    private val navHostController: NavHostController,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every index must hold a Course, or the cast throws ClassCastException.
        val item = items.get(index) as Course
        val isEdit = uiState.value.editable
        // Selection is tracked by courseId, so the row is checked when its id is in selectedList.
        val isSelect = uiState.value.selectedList.contains(item.courseId)
        val openDrawItem = uiState.value.openDrawItem

        // The click lambda reads uiState at tap time, not the isEdit value captured during
        // composition.
        UserHistoryCourseItem(
            editable = isEdit,
            isChecked = isSelect,
            openItem = openDrawItem,
            onOpen = { viewModel.changeDrawItem(item) },
            item = item,
            unCollect = { viewModel.hide(item) },
            click = {
                // In edit mode a click toggles selection; otherwise locked courses go to the unlock page
                if (uiState.value.editable) viewModel.selectChange(item)
                else {
                    if (!item.currentUnlockState)
                        navHostController.navigate(
                            "UnlockCourse/{type}/{id}".replace("{type}", "course_all").replace("{id}", "1")
                        )
                    else
                        navHostController.navigate("CourseDetail/{id}".replace("{id}", item.courseId.toString()))
                }
            },
        )

    }
}
