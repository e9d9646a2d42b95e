/*
 * Builds the app's home screen: a three-page horizontal pager (chat, courses, profile) above a
 * bottom tab row, all inside a modal side drawer. HomeScreen collects user info and chat UI state
 * as lifecycle-aware flows, and one chat view model is shared by the drawer, the chat pages and
 * the launched effects. Keyed effects pick the chat mode when user info changes, clear keyboard
 * focus while the drawer moves, and reset session selection on each drawer open or close.
 * HomeTabText draws one tab, and TabConst maps tab names to pager page indices.
 */
package com.telravio.deepattract.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.navigation.TempData
import com.telravio.deepattract.ui.screen.chat.DefaultChatScreen
import com.telravio.deepattract.ui.screen.chat.GuideChatScreen
import com.telravio.deepattract.ui.screen.course.CourseListScreen
import com.telravio.deepattract.ui.screen.user.UserScreen
import com.telravio.deepattract.ui.viewmodel.ChatViewModel
import com.telravio.deepattract.util.DEFAULT_HapticFeedbackType
import com.telravio.deepattract.util.noRippleClickable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 首页App 包含聊天页面、课程页面、我的页面
 */
@Composable
fun HomeScreen(chatViewModel: ChatViewModel = viewModel()) {
    // The drawer starts closed, and its isOpen and currentOffset values drive two of the effects
    // below.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val screenWidthDp = LocalConfiguration.current.screenWidthDp

    val userModel = LocalUserViewModel.current
    val userInfo by userModel.userInfo.collectAsStateWithLifecycle()

    val chatUiState by chatViewModel.chatUiState.collectAsStateWithLifecycle()
    GlobalState(chatViewModel)
    val info = userInfo
    // This effect is keyed on user info, so it reruns each time that value changes.
    // TempData.firstLauncher is cleared on the first run, so only that run calls switchChat(1).
    // Every later run calls switchChat(2), including runs from a later composition of HomeScreen,
    // because the flag lives outside this screen.
    LaunchedEffect(info) {
        if (TempData.firstLauncher) {
            TempData.firstLauncher = false
            chatViewModel.switchChat(1)
        } else {
            chatViewModel.switchChat(2)
        }
    }

    val context = LocalContext.current
    val controller = LocalNavHostController.current

    val scope = rememberCoroutineScope()
    // The page count of 3 matches the TabConst indices 0, 1 and 2.
    val pagerState = rememberPagerState(pageCount = { 3 })
    // Opening the drawer goes through requireLogin, with the open step passed as its block.
    val onOpenDrawer: () -> Unit = {
        userModel.requireLogin {
            openDrawerAfterLogin(scope, drawerState)
        }
    }
    // This returns the launched Job. closeDraw below wraps it in a Unit lambda and discards the
    // result.
    val onCloseDrawer: () -> Job = {
            scope.launch {
                closeDrawerState(drawerState)
            }
    }
    // 每当 Drawer 滑动时，收起键盘
    val focusManager = LocalFocusManager.current
    // The effect is keyed on the state object itself, so one collector lives as long as this
    // drawer state. snapshotFlow emits on each offset change during a drag or an animation, and
    // collectLatest drops an unfinished handler when a newer offset arrives.
    LaunchedEffect(drawerState) {
        snapshotFlow { drawerState.currentOffset }  // 监听滑动偏移量
            .collectLatest {
                clearFocusOnDrawerMove(focusManager)
            }
    }

    val haptic = LocalHapticFeedback.current
    // The effect reruns on every open or close change and once on first composition. It resets the
    // session mode to 0 and clears the selected session in both directions, but the haptic fires
    // only on open.
    LaunchedEffect(drawerState.isOpen) {
        chatViewModel.changeSessionMode(0)
        chatViewModel.clearSelectedSession()
        if (drawerState.isOpen) {
            haptic.performHapticFeedback(DEFAULT_HapticFeedbackType)
        }
    }
    val state = remember {
        mutableIntStateOf(0)
    }
    Box(modifier = Modifier.fillMaxSize()) {
        // The drawer can be swiped only on the chat page, outside audio, and when chatType is 2.
        // With chatType 1, or on the course and profile pages, swiping is off.
        val gesturesEnabled =
            !chatUiState.inAudio && pagerState.currentPage == com.telravio.deepattract.ui.screen.home.TabConst.ANSWER && chatUiState.chatType == 2
        // The drawer panel is 70% of the screen width; for example, a 400dp screen gives a 280dp
        // panel.
        ModalNavigationDrawer(
            drawerContent = {
                DrawerScreen(Modifier
                    .width((screenWidthDp * 0.7).dp)
                    .fillMaxHeight()
                    .background(Color.White), chatViewModel,
                    clickNewChat = {
                        onCloseDrawer()
                        userModel.requireLogin {
                            drawerLoginHaptic(haptic, chatViewModel)
                        }
                        scope.launch {
                            // The pager reset is launched outside the login check, so it runs even
                            // when requireLogin does not run its block. The drawer close is
                            // launched first, and the two coroutines then run independently.
                            drawerPagerReset(pagerState)
                        }
                    },
                    closeDraw = {onCloseDrawer()}
                )
            },
            modifier = Modifier.fillMaxSize(),
            drawerState = drawerState,
            gesturesEnabled = gesturesEnabled
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // weight(1f) gives the pager all the height left after the tab row. A
                // beyondViewportPageCount of 3 covers both other pages, so all three stay composed
                // off screen and keep their state.
                HorizontalPager(state = pagerState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    beyondViewportPageCount = 3) { index ->
                    when (index) {
                        com.telravio.deepattract.ui.screen.home.TabConst.ANSWER -> {
                            Box(modifier = Modifier.fillMaxSize()) {
                                // chatType 1 shows the guide chat, and any other value shows the
                                // default chat. The guide screen's last lambda calls switchChat(2)
                                // to leave the guide.
                                if (chatUiState.chatType == 1) {
                                    GuideChatScreen(
                                        chatViewModel,
                                        {
                                            // 登录逻辑，未登录需要登录
                                            userModel.requireLogin {
                                                loginNavigate(controller)
                                            }
                                        }
                                    ) {
                                        chatViewModel.switchChat(2)
                                    }
                                } else {
                                    // The screen's menu action reuses onOpenDrawer, so it also
                                    // requires login.
                                    DefaultChatScreen(chatViewModel, state.intValue) { onOpenDrawer() }
                                }
                            }
                        }

                        com.telravio.deepattract.ui.screen.home.TabConst.COURSE -> {
                            CourseListScreen()
                        }

                        else -> UserScreen {
                            // This launches in the remembered scope, which is cancelled when
                            // HomeScreen leaves composition.
                            scope.launch {
                                userPageScroll(pagerState)
                            }
                        }
                    }
                }
                // navigationBarsPadding comes before height, so the 60dp tab row sits above the
                // system navigation bar inset rather than inside it.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .height(TAB_HEIGHT_DP.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each tab compares currentPage with its TabConst index. Because currentPage
                    // also follows swipes, the highlighted tab tracks the pager either way.
                    HomeTabText(
                        isSelected = pagerState.currentPage == com.telravio.deepattract.ui.screen.home.TabConst.ANSWER,
                        iconSelected = R.drawable.ic_tab_1_checked,
                        iconNormal = R.drawable.ic_tab1_normal,
                        text = "咨询"
                    ) {
                        // Tab clicks launch in the screen scope, so the haptic and page change run
                        // off the click callback.
                        scope.launch {
                            tabFeedbackFirst(haptic, pagerState)
                        }
                    }
                    HomeTabText(
                        isSelected = pagerState.currentPage == com.telravio.deepattract.ui.screen.home.TabConst.COURSE,
                        iconSelected = R.drawable.ic_tab2_checked,
                        iconNormal = R.drawable.ic_tab2_normal,
                        text = "感情提升"
                    ) {
                        scope.launch {
                            tabFeedbackSecond(haptic, pagerState)
                        }
                    }
                    HomeTabText(
                        isSelected = pagerState.currentPage == com.telravio.deepattract.ui.screen.home.TabConst.MY,
                        iconSelected = R.drawable.ic_tab3_checked,
                        iconNormal = R.drawable.ic_tab3_normal,
                        text = "我的"
                    ) {
                        scope.launch {
                            tabFeedbackThird(haptic, pagerState)
                        }
                    }
                }
            }
        }
    }
}

/**
 * These values are the page indices shared by the pager and the tabs. In the pager, MY falls to
 * the else branch of the when, while the tab row compares it directly.
 */
private object TabConst {
    const val ANSWER = 0
    const val COURSE = 1
    const val MY = 2
}

/**
 * This is the tab row height in dp, not counting the navigation bar inset.
 */
const val TAB_HEIGHT_DP = 60

/**
 * The RowScope receiver lets each tab take weight(1f), so the three tabs split the row width
 * equally. The selected state only swaps the icon and the text color.
 */
@Composable
fun RowScope.HomeTabText(
    isSelected: Boolean = false,
    iconSelected: Int,
    iconNormal: Int,
    text: String,
    click: () -> Unit) {
    Column(
        modifier = Modifier
            .weight(1f)
            .noRippleClickable { click() },
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val icon = if (isSelected) iconSelected else iconNormal
        Image(
            painter = painterResource(icon),
            contentDescription = "",
            modifier = Modifier.size(16.dp)
        )
        // The colors are ARGB longs: the first is used when the tab is selected, the second
        // otherwise.
        Text(text = text,
            Modifier.align(Alignment.CenterHorizontally),
            color = Color(if (isSelected) 0xFF8879FF else 0xFF848BAB),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            lineHeight = 16.sp
        )
    }
}
