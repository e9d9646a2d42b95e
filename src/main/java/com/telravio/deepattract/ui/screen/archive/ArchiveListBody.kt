/*
 * Picks one of three layouts for the archive screen body from the current ArchiveListUiState.
 * Reading uiState.value inside the composable makes any change to list, editModel or selectedList
 * redraw it. User actions are not handled here. The select-all row and delete button pass
 * viewModel, uiState and confirmState on to onAllSelectClick and onDeleteClick, list rows come
 * from archiveItems, and the create link calls the caller's onCreate. Every branch applies
 * paddingValues, so each layout stays inside the insets the caller passes.
 */
package com.telravio.deepattract.ui.screen.archive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.telravio.deepattract.ui.component.DefCheckBox
import com.telravio.deepattract.ui.component.EmptyData
import com.telravio.deepattract.ui.component.FullButton
import com.telravio.deepattract.ui.theme.PrimarySurface
import com.telravio.deepattract.data.model.LoginUserInfo
import com.telravio.deepattract.ui.viewmodel.ArchiveListUiState
import com.telravio.deepattract.ui.viewmodel.ArchiveListViewModel
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel
import com.telravio.deepattract.util.noRippleClickable

// Body of the screen's padded content: a loading spinner while the list is not loaded yet,
// the archive list with its selection header and delete button, or the empty state with
// its create action.
@Composable
internal fun ArchiveListBody(
    uiState: State<ArchiveListUiState>,
    extraState: State<LoginUserInfo?>,
    viewModel: ArchiveListViewModel,
    userInfoModel: UserInfoViewModel,
    navController: NavHostController,
    confirmState: MutableState<Boolean>,
    onCreate: () -> Unit,
    paddingValues: PaddingValues
) {
    // The branches are checked in order, so a null list always shows the spinner and never reaches
    // the empty state.
    when {
        uiState.value.list == null -> {
            Box(modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(20.dp)
                        .size(24.dp)
                        .align(Alignment.Center),
                    color = PrimarySurface,
                    strokeWidth = 2.dp
                )
            }
        }

        // The safe call plus == true is only true for a non-null list with at least one entry, so
        // an empty list falls through to the else branch.
        uiState.value.list?.isNotEmpty() == true -> {
            Column(modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The select-all header appears only in edit mode, so the list gets the full
                // height outside it.
                if (uiState.value.editModel) {
                    Row(
                        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically, modifier = Modifier
                            .padding(horizontal = 16.dp, vertical = 6.dp)
                            .noRippleClickable {
                                onAllSelectClick(viewModel, uiState)
                            }
                    ) {
                        // The checkbox state comes from allSelected() on the current state, not
                        // from local state, so it updates when the view model changes the
                        // selection.
                        DefCheckBox(uiState.value.allSelected(), 16.dp, false)
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(text = "全选", color = Color(0xFF252366), fontSize = 14.sp)
                        Spacer(modifier = Modifier.width(11.dp))
                        // The count is selectedList.size, so with 3 rows picked it reads 3 and
                        // matches the number on the delete button.
                        Text(text = "已选：${uiState.value.selectedList.size}", color = Color(0xFFACAEB7), fontSize = 12.sp)
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                }
                // weight(1f) lets the list fill whatever height the header and delete button
                // leave, which keeps the button on screen however long the list grows.
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)) {
                    LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // uiState.value cannot be smart-cast through the State, so the fallback is
                        // needed to type-check, even though the list is non-null in this branch.
                        archiveItems(uiState.value.list ?: emptyList(), uiState, extraState, navController, viewModel, userInfoModel)
                    }
                }
                if (uiState.value.editModel) {
                    Spacer(modifier = Modifier.height(15.dp))
                    // confirmState is passed along with the view model, so the tap goes through
                    // onDeleteClick instead of deleting here.
                    FullButton(onClick = { onDeleteClick(viewModel, uiState, confirmState) }, text = "删除 (${uiState.value.selectedList.size})")
                    Spacer(modifier = Modifier.height(15.dp))
                }
            }
        }

        else -> {
            // This branch is reached only when the list is non-null but empty.
            Column(modifier = Modifier.fillMaxSize().padding(paddingValues), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                EmptyData(text = "暂无档案")
                Spacer(modifier = Modifier.height(11.dp))
                // The link has no ripple feedback and only calls onCreate.
                Text(text = "马上创建", color = Color(0xFF8879FF), fontSize = 14.sp, modifier = Modifier.noRippleClickable {
                    onCreate()
                })
            }
        }
    }
}
