/*
 * Builds the archive list screen from a scaffold, a body composable and a delete confirmation
 * dialog drawn over the scaffold. List state comes from ArchiveListViewModel, and user info comes
 * from the user view model provided through a composition local; both are collected with lifecycle
 * awareness. A remembered Boolean records whether the delete dialog is open. That flag is passed
 * to the body and to the confirm and dismiss handlers, and the dialog is composed only while it is
 * true.
 */
package com.telravio.deepattract.ui.screen.archive

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.MessageDialog
import com.telravio.deepattract.ui.component.TitleBar
import com.telravio.deepattract.ui.viewmodel.ArchiveListUiState
import com.telravio.deepattract.ui.viewmodel.ArchiveListViewModel
import com.telravio.deepattract.util.noRippleClickable

// This file holds the entry composable of the archive list screen with its
// top bar, the delete confirmation dialog and the content, and the small
// state helpers they use.
// When the screen is resumed reload the archive list.
@Composable
fun ArchiveListScreen(
    model: ArchiveListViewModel = viewModel()
) {
    val controller = LocalNavHostController.current
    GlobalState(model)
    // Keyed on Unit, the effect is not restarted by recomposition, so loadList runs on each resume
    // of the screen, including the first.
    LifecycleResumeEffect(Unit) {
        model.loadList()
        // Nothing needs undoing on pause, but the effect block must still end with
        // onPauseOrDispose.
        onPauseOrDispose { }
    }

    val state = model.uiState.collectAsStateWithLifecycle()
    val userModel = LocalUserViewModel.current
    val userInfo = userModel.userInfo.collectAsStateWithLifecycle()
    val onAdd = { controller.navigate("createArchive") }
    // remember keeps this flag only across recompositions, so it is not restored after a
    // configuration change.
    val showDeleteDialog = remember { mutableStateOf(false) }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TitleBar(title = "女生档案", right = {
                val uiState = archiveUiState(state)
                Text(
                    text = if (uiState.editModel) "退出" else "管理",
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .noRippleClickable {
                            // Flips editModel in the view model, which switches the label between
                            // 退出 (exit) while editing and 管理 (manage) otherwise.
                            model.changeModel()
                        }
                        .align(Alignment.CenterEnd),
                    color = Color(0xFF8879FF),
                    fontSize = 14.sp
                )
            })
        },
        content = { paddingValues ->
            ArchiveListBody(
                state,
                userInfo,
                model,
                userModel,
                controller,
                showDeleteDialog,
                onAdd,
                paddingValues
            )
        },
    )
    // The dialog is placed after the Scaffold so that it is drawn above the screen content.
    if (deleteDialogVisible(showDeleteDialog)) {
        val onConfirm = {
            onDeleteConfirm(
                model,
                userModel,
                showDeleteDialog
            )
        }
        val onDismiss = {
            onDeleteDismiss(
                showDeleteDialog
            )
        }
        MessageDialog(
            title = "提示",
            message = "删除后无法恢复，确认删除这些档案信息吗？",
            onConfirm = onConfirm,
            onDismiss = onDismiss,
        )
    }
}

private fun deleteDialogVisible(state: MutableState<Boolean>) = state.value

private fun archiveUiState(state: State<ArchiveListUiState>) = state.value

/**
 * This is internal so that other files in the module can open or close the delete dialog through
 * the same flag this screen reads.
 */
internal fun setDeleteDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}
