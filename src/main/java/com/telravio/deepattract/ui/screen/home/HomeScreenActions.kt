/*
 * Turns home-screen actions into plain functions that each build an action object and call it at
 * once, so callers pass only the states they hold. The wrappers that use coroutineScope give the
 * action a scope tied to the call, so the call returns only after coroutines started in that scope
 * finish, and cancelling the caller cancels them. HistorySessionItem caches one drawer-row content
 * object and gives it the latest UI state through a State holder.
 */
package com.telravio.deepattract.ui.screen.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.navigation.NavHostController
import com.telravio.deepattract.data.model.ChatSession
import com.telravio.deepattract.ui.viewmodel.ChatUiState
import com.telravio.deepattract.ui.viewmodel.ChatViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

// The home screen's actions, each running the lifted action class of the same job.

fun openDrawerAfterLogin(scope: CoroutineScope, drawerState: DrawerState) = homeScreenOpenDrawerLaunch(scope, drawerState)

suspend fun closeDrawerState(drawerState: DrawerState) = coroutineScope { CloseDrawerAction(drawerState)(this) }

suspend fun clearFocusOnDrawerMove(focusManager: FocusManager) = ClearFocusOnDrag(focusManager)(0f)

suspend fun drawerLoginHaptic(haptic: HapticFeedback, chatViewModel: ChatViewModel) = HapticNewChatAction(haptic, chatViewModel)()

suspend fun drawerPagerReset(pagerState: PagerState) = coroutineScope { ScrollToFirstPage(pagerState)(this) }

suspend fun loginNavigate(controller: NavHostController) = CreateArchiveAction(controller)()

suspend fun userPageScroll(pagerState: PagerState) = coroutineScope { ScrollToFirstPageAlt(pagerState)(this) }

suspend fun tabFeedbackFirst(haptic: HapticFeedback, pagerState: PagerState) = coroutineScope { HapticScrollToFirstPage(haptic, pagerState)(this) }

suspend fun tabFeedbackSecond(haptic: HapticFeedback, pagerState: PagerState) = coroutineScope { HapticScrollToSecondPage(haptic, pagerState)(this) }

suspend fun tabFeedbackThird(haptic: HapticFeedback, pagerState: PagerState) = coroutineScope { HapticScrollToThirdPage(haptic, pagerState)(this) }

@Composable
fun LazyItemScope.HistorySessionItem(
    items: List<ChatSession>,
    chatUiState: ChatUiState,
    chatViewModel: ChatViewModel,
    closeDraw: () -> Unit,
    index: Int,
    item: ChatSession,
) {
    val state = rememberUpdatedState(chatUiState)
    // A new content object is built only when items, chatViewModel or closeDraw change. It holds
    // the State rather than its value, so it reads the newest chatUiState without being rebuilt.
    val content = remember(items, chatViewModel, closeDraw) { DrawerSessionItemContent(items, state, chatViewModel, closeDraw) }
    with(content) { invoke(index) }
}
