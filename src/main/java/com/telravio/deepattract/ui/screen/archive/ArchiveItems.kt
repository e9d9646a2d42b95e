/*
 * Builds the archive list section of a lazy list and holds the click handlers for it.
 * `archiveItems` reads the current `ArchiveListUiState` to decide between normal mode, which shows
 * a suggestion card, a create button and the archive rows, and edit mode, which shows only the
 * rows with checkboxes. Each row is passed through `ArchiveItemRow` to `ArchiveListItem`, and its
 * callbacks lead to navigation or to `ArchiveListViewModel` calls. The delete handlers work as a
 * sequence: `onDeleteClick` opens the dialog, then either `onDeleteConfirm` or `onDeleteDismiss`
 * closes it.
 */
package com.telravio.deepattract.ui.screen.archive

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.model.ArchiveVO
import com.telravio.deepattract.ui.navigation.Routes
import com.telravio.deepattract.data.model.LoginUserInfo
import com.telravio.deepattract.ui.viewmodel.ArchiveListUiState
import com.telravio.deepattract.ui.viewmodel.ArchiveListViewModel
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel
import com.telravio.deepattract.util.noRippleClickable

private fun invokeCallback(callback: () -> Unit) {
    callback()
}

/**
 * Toggles the whole selection: when `allSelected()` is true it passes false, which clears every
 * selection, and otherwise it passes true.
 */
internal fun onAllSelectClick(viewModel: ArchiveListViewModel, uiState: State<ArchiveListUiState>) {
    viewModel.allSelectChange(!archiveListState(uiState).allSelected())
}

/**
 * Not composable itself; it only registers lazy items, so the edit-mode checks here are evaluated
 * each time the enclosing list content is rebuilt.
 */
internal fun LazyListScope.archiveItems(
    archives: List<ArchiveVO>,
    uiState: State<ArchiveListUiState>,
    loginUser: State<LoginUserInfo?>,
    navController: NavHostController,
    viewModel: ArchiveListViewModel,
    userInfoViewModel: UserInfoViewModel
) {
    // In edit mode both header items are left out, so the list holds only archive rows and row
    // indexes match `archives`.
    if (!archiveListState(uiState).editModel) {
        item(contentType = "suggestion_card") {
            SuggestionCard(loginUserInfo(loginUser))
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
    if (!archiveListState(uiState).editModel) {
        item(contentType = "create_archive_button") {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .border(
                        border = BorderStroke(1.dp, color = Color(0xFF8879FF)),
                        shape = RoundedCornerShape(50)
                    )
                    .background(color = Color(0xFFECEBFD), shape = RoundedCornerShape(50))
                    .noRippleClickable {
                        // Opens the create route without an `archiveId`, unlike
                        // `getArchiveEditDestination`, which appends one to the same route.
                        navController.navigate("createArchive?next=back")
                    },
            ) {
                Row(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        imageVector = Icons.Default.Add,
                        contentDescription = "",
                        modifier = Modifier.size(16.dp),
                        colorFilter = ColorFilter.tint(Color(0xFF8879FF))
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(text = "新建档案", color = Color(0xFF8879FF), fontSize = 16.sp)
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
    // Because the key includes `lastAnalyzeId`, a new analysis changes the key and Compose treats
    // the row as a new item. For example, archiveId 12 with no analysis gives
    // "12@@notlastAnalyzeId", and after analysis 30 it gives "12@@30".
    items(
        count = archives.size,
        // Key joins archive id and last analysis id, with fallbacks for missing ids
        key = { index ->
            "${archives[index].archiveId ?: "emarchiveId"}@@${archives[index].lastAnalyzeId ?: "notlastAnalyzeId"}"
        },
        contentType = { index -> "archive_item" }
    ) { index ->
        val archive = archives[index]
        // Selection is tracked by `archiveId` in the view model, not by list index, so it still
        // holds if the list is reordered.
        val isSelected = archiveListState(uiState).selectedList.contains(archive.archiveId)

        // The check toggle reads `selectedList` again at click time instead of using `isSelected`,
        // so it flips whatever the membership is at that moment.
        ArchiveItemRow(
            viewModel = viewModel,
            archive = archive,
            isSelected = isSelected,
            isEditMode = archiveListState(uiState).editModel,
            onItemClick = { clickedArchive ->
                handleArchiveItemClick(
                    archive = clickedArchive,
                    navController = navController,
                    viewModel = viewModel,
                    userInfoViewModel = userInfoViewModel,
                    successText = "默认档案选择成功",
                    errorText = "默认档案选择失败"
                )
            },
            onEditButtonClick = {
                navController.navigate(getArchiveEditDestination(archive))
            },
            editButtonClickable = false,
            onCheckClick = {
                viewModel.selectChange(archive.archiveId, !archiveListState(uiState).selectedList.contains(archive.archiveId))
            }
        )
    }
}

/**
 * With nothing selected, only an alert is shown and the dialog never opens, so `onDeleteConfirm`
 * cannot be reached with an empty selection.
 */
internal fun onDeleteClick(
    viewModel: ArchiveListViewModel,
    uiState: State<ArchiveListUiState>,
    deleteDialogVisible: MutableState<Boolean>
) {
    if (archiveListState(uiState).selectedList.isEmpty()) {
        viewModel.alertMessage("请选择要删除的档案")
        return
    }
    setDeleteDialogVisible(deleteDialogVisible, true)
}

internal fun onDeleteConfirm(
    viewModel: ArchiveListViewModel,
    userInfoViewModel: UserInfoViewModel,
    deleteDialogVisible: MutableState<Boolean>
) {
    // The dialog is closed only inside the callback given to `delArchive`, so it stays visible
    // until the view model invokes that callback. The user info is then refreshed so that
    // user-level data reflects the removed archives.
    viewModel.delArchive {
        setDeleteDialogVisible(deleteDialogVisible, false)
        userInfoViewModel.refreshUserInfo()
    }
}

internal fun onDeleteDismiss(deleteDialogVisible: MutableState<Boolean>) {
    setDeleteDialogVisible(deleteDialogVisible, false)
}

/**
 * Reading `.value` inside an item's composable content subscribes that item to changes in the
 * state.
 */
private fun archiveListState(uiState: State<ArchiveListUiState>) = uiState.value

private fun loginUserInfo(state: State<LoginUserInfo?>) = state.value

// A row tap outside edit mode makes the archive the default one; a failed request is alerted by
// requestHttp itself, so errorText has no path of its own.
private fun handleArchiveItemClick(
    archive: ArchiveVO,
    navController: NavHostController,
    viewModel: ArchiveListViewModel,
    userInfoViewModel: UserInfoViewModel,
    successText: String,
    errorText: String
) {
    // The success alert and the user-info refresh run only when `setDefArchive` invokes its
    // callback.
    viewModel.setDefArchive(archive.archiveId) {
        viewModel.alertMessage(successText)
        userInfoViewModel.refreshUserInfo()
    }
}

/**
 * For example, archiveId 7 gives "createArchive?next=back&archiveId=7".
 */
private fun getArchiveEditDestination(archive: ArchiveVO) = "createArchive?next=back&archiveId=${archive.archiveId}"

// Adapts the list's row callbacks to the archive card; upload and analysis open their routes.
@Composable
private fun ArchiveItemRow(
    viewModel: ArchiveListViewModel,
    archive: ArchiveVO,
    isSelected: Boolean,
    isEditMode: Boolean,
    onItemClick: (ArchiveVO) -> Unit,
    onEditButtonClick: () -> Unit,
    editButtonClickable: Boolean,
    onCheckClick: () -> Unit
) {
    // The controller is taken from the composition local, not from the caller's `navController`
    // parameter.
    val navController = LocalNavHostController.current
    // In edit mode the card's edit action toggles the checkbox instead of opening the edit route.
    // A null id fills the route placeholders with an empty string; for example, if `lastAnalyzeId`
    // is null, "{analyzeId}" becomes "".
    ArchiveListItem(
        archive = archive,
        editModel = isEditMode,
        isChecked = isSelected,
        edit = { if (isEditMode) onCheckClick() else onEditButtonClick() },
        uploadImage = { navController.navigate(Routes.ARCHIVE_UPLOAD_IMAGE.replace("{archiveId}", archive.archiveId?.toString() ?: "")) },
        setDef = { onItemClick(archive) },
        clickCheck = { onCheckClick() },
        viewAnalyze = { navController.navigate(Routes.ARCHIVE_ANALYZE_RESULT.replace("{analyzeId}", archive.lastAnalyzeId?.toString() ?: "")) }
    )
}
