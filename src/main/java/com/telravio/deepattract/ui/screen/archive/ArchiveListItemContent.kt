/*
 * Renders one row of the archive list. It reads the archive at the given index and the shared list
 * UI state, builds the row's click, upload, set-default, selection and analysis callbacks, and
 * passes them to ArchiveListItem. Each callback is remembered against the objects it uses, so
 * recomposition reuses it. Navigation targets are built from the archive's ids.
 */
package com.telravio.deepattract.ui.screen.archive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.telravio.deepattract.data.model.ArchiveVO
import com.telravio.deepattract.ui.navigation.Routes
import com.telravio.deepattract.ui.viewmodel.ArchiveListUiState
import com.telravio.deepattract.ui.viewmodel.ArchiveListViewModel
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel

internal class ArchiveListItemContent(
    private val items: List<ArchiveVO>,
    private val uiState: State<ArchiveListUiState>,
    private val viewModel: ArchiveListViewModel,
    private val navHostController: NavHostController,
    private val userInfoViewModel: UserInfoViewModel,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val vo = items[index]
        val editModel = uiState.value.editModel
        val selected = uiState.value.selectedList.contains(vo.archiveId)
        // Keyed on the State holder rather than its value, so the lambda survives edit-mode
        // changes and reads the current mode and selection when tapped.
        val onClick: () -> Unit = remember(uiState, viewModel, vo, navHostController) {
            {
                // In edit mode a click toggles selection; otherwise it opens the archive editor
                if (uiState.value.editModel) {
                    viewModel.selectChange(
                        vo.archiveId,
                        !uiState.value.selectedList.contains(vo.archiveId)
                    )
                } else {
                    // Passes next=back and the archive id as query arguments to the create-archive
                    // screen.
                    navHostController.navigate("createArchive?next=back&archiveId=${vo.archiveId}")
                }
            }
        }
        val onUpload = remember(navHostController, vo) {
            {
                // A null id becomes an empty segment, which gives archiveUploadImage/ as the
                // route.
                val archiveId = vo.archiveId?.toString() ?: ""
                navHostController.navigate(Routes.ARCHIVE_UPLOAD_IMAGE.replace("{archiveId}", archiveId))
            }
        }
        val onSetDefault = remember(viewModel, vo, userInfoViewModel) {
            {
                // User info is refreshed only through the callback the view model invokes after
                // setting the default.
                viewModel.setDefArchive(vo.archiveId) {
                    userInfoViewModel.refreshUserInfo()
                }
            }
        }
        val onSelectChange = remember(viewModel, vo) {
            { checked: Boolean -> viewModel.selectChange(vo.archiveId, checked) }
        }
        val onAnalyze = remember(navHostController, vo) {
            {
                // A missing last analysis id likewise leaves an empty segment, giving
                // archiveAnalyzeResult/.
                val analyzeId = vo.lastAnalyzeId?.toString() ?: ""
                navHostController.navigate(Routes.ARCHIVE_ANALYZE_RESULT.replace("{analyzeId}", analyzeId))
            }
        }
        ArchiveListItem(
            vo,
            editModel,
            selected,
            onClick,
            onUpload,
            onSetDefault,
            onSelectChange,
            onAnalyze,
        )
    }
}
