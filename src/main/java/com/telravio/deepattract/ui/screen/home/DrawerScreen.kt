/*
 * Builds a side drawer with a header, a list of past chat sessions, a bottom action, and a support
 * panel that calls DeepAttractApplication.toWxKf. DrawerScreen reads user state from
 * LocalUserViewModel and session state from ChatViewModel. It reloads the history whenever the
 * user info version changes. chatUiState.historySessionMode switches the drawer between two modes:
 * 0 shows the list with a new-chat button, and any other value shows select-all, cancel and
 * delete. Deleting goes through a confirmation dialog whose visibility is local state. ChatSession
 * draws one session row in either mode, and the dialog reuses it as a read-only preview.
 */
package com.telravio.deepattract.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.R
import com.telravio.deepattract.app.DeepAttractApplication
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.data.model.ChatSession
import com.telravio.deepattract.ui.component.FullButton
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.component.DefCheckBox
import com.telravio.deepattract.ui.theme.PrimarySurface
import com.telravio.deepattract.ui.viewmodel.ChatViewModel
import com.telravio.deepattract.util.DEFAULT_HapticFeedbackType
import com.telravio.deepattract.util.noRippleClickable

/**
 * Draws the whole drawer and, when requested, the delete confirmation dialog on top of it.
 * clickNewChat is the only action for the bottom button in mode 0. closeDraw is handed to each
 * list item so an item can close the drawer itself.
 */
@Composable
fun DrawerScreen(
    modifier: Modifier = Modifier,
    chatViewModel: ChatViewModel = viewModel(),
    clickNewChat: () -> Unit,
    closeDraw: () -> Unit
) {
    // userInfoModel serves several purposes: its version flow drives the history reload, kfState
    // feeds the support panel, and requireLogin guards entering edit mode and deleting.
    val userInfoModel = LocalUserViewModel.current
    val userInfo by userInfoModel.userInfoVersion.collectAsStateWithLifecycle()
    // Keyed on userInfo, so the effect restarts, cancelling any earlier run, each time a new
    // version is emitted. This way the history list always matches the current user.
    LaunchedEffect(userInfo) {
        chatViewModel.refreshHistorySession(userInfo)
    }
    val kfState by userInfoModel.kfState.collectAsStateWithLifecycle()
    val chatUiState by chatViewModel.chatUiState.collectAsStateWithLifecycle()
    // derivedStateOf re-evaluates only when chatUiState changes, and it triggers recomposition
    // only when the boolean result actually flips. Toggling one session among many therefore does
    // not redraw the header unless the all-selected state changes.
    val allSelected by remember { derivedStateOf { chatUiState.allSessionSelected() } }
    // Kept local rather than in the view model, so the dialog's open state survives recomposition
    // but not leaving the composition.
    var showDelDialog by remember { mutableStateOf(false) }
    val feedback = LocalHapticFeedback.current
    Column(
        modifier = modifier
            .background(Color(0xfff8f9fe))
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(16.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.logo2),
                contentDescription = "",
                modifier = Modifier.size(40.dp)
            )
            Spacer(Modifier.width(5.dp))
            Text(
                text = "Deep Attract",
                color = Color(0xff252366),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
        Spacer(Modifier.height(30.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(25.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Any mode other than 0 is treated as edit mode here. The same test at the bottom
            // button keeps the header and footer in step.
            if (chatUiState.historySessionMode == 0) {
                Text(
                    text = "最近对话",
                    color = Color(0xff252366),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )

                Text(
                    text = "管理",
                    modifier = Modifier.noRippleClickable {
                        // Entering edit mode is wrapped in requireLogin. The haptic tick and the
                        // switch to mode 1 sit inside that block, so they happen only when it
                        // runs.
                        userInfoModel.requireLogin {
                            feedback.performHapticFeedback(DEFAULT_HapticFeedbackType)
                            chatViewModel.changeSessionMode(1)
                        }
                    },
                    color = Color(0xff8879ff),
                    fontSize = 14.sp
                )
            } else {
                // The whole row handles the select-all tap. The checkbox is only an indicator that
                // mirrors allSelected.
                Row(
                    modifier = Modifier.noRippleClickable {
                        chatViewModel.selectAllSession()
                    },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    DefCheckBox(allSelected, size = 20.dp, enabled = false)
                    Spacer(Modifier.width(8.dp))
                    Text("全选", color = Color(0xff252366), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }

                Text(
                    text = "取消",
                    modifier = Modifier.noRippleClickable {
                        feedback.performHapticFeedback(DEFAULT_HapticFeedbackType)
                        // The selection is cleared before returning to mode 0, so a later switch
                        // back to edit mode starts with nothing selected.
                        chatViewModel.clearSelectedSession()
                        chatViewModel.changeSessionMode(0)
                    },
                    color = Color(0xff8879ff),
                    fontSize = 14.sp
                )
            }
        }
        Spacer(Modifier.height(30.dp))
        // While the history loads, a spinner takes the list's place. Both branches use weight(1f),
        // so the footer keeps its position.
        if (chatUiState.historySessionLoading) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.Center),
                    color = PrimarySurface,
                    strokeWidth = 2.dp
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Keys combine id and archiveId, for example id 7 with archiveId 2 gives "7@2".
                // Lazy list keys must be unique, and this lets two entries with the same id but
                // different archives coexist. It also keeps item state attached to the right row
                // when the list changes.
                itemsIndexed(
                    chatUiState.historySessionList,
                    key = { index, item -> "${item.id}@${item.archiveId}" }
                ) { index, item ->
                    HistorySessionItem(
                        chatUiState.historySessionList,
                        chatUiState,
                        chatViewModel,
                        closeDraw,
                        index,
                        item
                    )
                }
            }
        }

        Spacer(Modifier.height(20.dp))
        // Mode 0 offers a new chat. Edit mode replaces it with the delete action and a live count
        // of selected sessions.
        if (chatUiState.historySessionMode == 0) {
            MainButton(
                clickNewChat,
                Modifier.fillMaxWidth(),
                text = "+ 新建对话"
            )
        } else {
            Row(
                modifier = Modifier
                    .padding(vertical = 5.dp)
                    .noRippleClickable {
                        // The dialog opens only after requireLogin runs its block and at least one
                        // session is selected. With an empty selection the tap does nothing.
                        userInfoModel.requireLogin {
                            if (chatUiState.selectedSession.isNotEmpty()) {
                                showDelDialog = true
                            }
                        }
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_del_red),
                    contentDescription = "",
                    modifier = Modifier.size(20.dp)
                )
                Spacer(Modifier.width(4.dp))
                Text("删除 (${chatUiState.selectedSession.size})", color = Color(0xffff7d7d), fontSize = 14.sp)
            }
        }
        Spacer(Modifier.height(24.dp))
        // Fixed at 67dp high. The whole card is one tap target that passes kfState.kfWxId to
        // DeepAttractApplication.toWxKf.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(67.dp)
                .background(Color(0xfff3f0fd), shape = RoundedCornerShape(8.dp))
                .noRippleClickable {
                    DeepAttractApplication.toWxKf(kfState.kfWxId)
                }
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Takes the remaining width next to the 43dp icon. Both texts are limited to one line
            // so they fit the fixed card height.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "有问题？联系客服",
                    color = Color(0xff8879ff),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1
                )
                Text("在线客服：${kfState.kfTime}", color = Color(0xff252366), fontSize = 12.sp, maxLines = 1)
            }
            Spacer(Modifier.width(10.dp))
            Image(
                painter = painterResource(R.drawable.ic_online_help),
                contentDescription = "",
                modifier = Modifier.size(43.dp)
            )
        }
    }

    // Drawn outside the drawer Column, so the dialog does not take part in the drawer's layout.
    // Dismissing by back press or an outside tap only hides it and leaves the selection and mode
    // unchanged.
    if (showDelDialog) {
        Dialog(onDismissRequest = {
            showDelDialog = false
        }) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White, shape = RoundedCornerShape(8.dp))
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_del_top),
                    contentDescription = "",
                    modifier = Modifier.size(90.dp)
                )
                Spacer(Modifier.height(7.dp))
                Text(text = "确认删除以下对话？", color = Color(0xff252366), fontSize = 16.sp)
                Text(
                    text = "已选择 ${chatUiState.selectedSession.size} 个对话，删除后将无法恢复",
                    color = Color(0xffacaeb7),
                    fontSize = 12.sp
                )
                Spacer(Modifier.height(12.dp))
                // Capped at 400dp and scrollable, so a large selection cannot push the buttons off
                // the dialog.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 400.dp)
                        .verticalScroll(rememberScrollState())
                        .background(Color(0xfff8f9fe), shape = RoundedCornerShape(8.dp))
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each selected id is matched to the first history entry with the same id and
                    // shown as a preview row. Mode 0 with both flags false gives the plain,
                    // unhighlighted style, and the empty lambda makes the row inert.
                    chatUiState.selectedSession.forEach {
                        val session = chatUiState.historySessionList.first { item ->
                            item.id == it
                        }
                        ChatSession(session, 0, false, false, {})
                    }
                }
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // While a delete is in progress, a spinner replaces both buttons, so neither
                    // cancel nor delete can be pressed again until delLoading clears.
                    if (chatUiState.delLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .padding(20.dp)
                                .size(24.dp),
                            color = PrimarySurface,
                            strokeWidth = 2.dp
                        )
                    } else {
                        FullButton(
                            onClick = {
                                showDelDialog = false
                            },
                            Modifier.weight(1F), text = "取消"
                        )
                        Spacer(Modifier.width(8.dp))
                        MainButton(
                            onClick = {
                                chatViewModel.delSession {
                                    showDelDialog = false
                                    chatViewModel.clearSelectedSession()
                                    chatViewModel.changeSessionMode(0)
                                }
                            },
                            Modifier.weight(1F), text = "删除 (${chatUiState.selectedSession.size})"
                        )
                    }

                }
            }
        }
    }
}

/**
 * Draws one session row 55dp high. mode 0 shows a chat icon and highlights the current session.
 * Any other mode shows a checkbox and tints selected rows. onClick fires on any tap on the row.
 */
@Composable
fun ChatSession(
    chat: ChatSession,
    mode: Int,
    editSelected: Boolean,
    isCurrent: Boolean,
    onClick: () -> Unit
) {
    // Examples: mode 0 with isCurrent gives a solid fill, and mode 1 with editSelected gives a
    // light tint. isCurrent is ignored in mode 1 and editSelected in mode 0. Other combinations,
    // and any mode other than 0 or 1, stay transparent.
    val background = when {
        mode == 0 && isCurrent -> Color(0xff8879ff)
        mode == 1 && editSelected -> Color(0xffecebfd)
        else -> Color.Transparent
    }
    // The shape is applied in background and again in clip, so the tap ripple stays inside the
    // rounded corners. padding comes after clickable, so the padded edge is still part of the
    // touch area.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .height(55.dp)
            .background(background, shape = RoundedCornerShape(8.dp))
            .clip(RoundedCornerShape(8.dp))
            .clickable { onClick() }
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon and the checkbox share the same 36dp slot, so the title column starts at the
        // same position in both modes.
        if (mode == 0) {
            Image(
                painter = when {
                    isCurrent -> painterResource(R.drawable.ic_chat_session_selected)
                    else -> painterResource(R.drawable.ic_chat_session_normal)
                },
                contentDescription = "",
                modifier = Modifier.size(36.dp)
            )
        } else {
            Column(
                modifier = Modifier.size(36.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                DefCheckBox(editSelected, size = 16.dp, enabled = false)
            }
        }
        Spacer(Modifier.width(8.dp))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // White text is needed only on the solid fill of a current row in mode 0. All other
            // states use the dark title color.
            val titleColor = if (mode == 0 && isCurrent) Color(0xffffffff) else Color(0xff252366)
            Text(
                chat.showTitle,
                color = titleColor,
                fontSize = 14.sp,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The time text follows the same rule as the title, turning white only for the current
            // row in mode 0.
            val timeColor = if (mode == 0 && isCurrent) Color(0xffffffff) else Color(0xffacaeb7)
            // A null timeFormat becomes an empty string, so the second line is still composed and
            // the row layout stays the same.
            Text(
                chat.timeFormat ?: "",
                color = timeColor,
                fontSize = 12.sp,
                lineHeight = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
