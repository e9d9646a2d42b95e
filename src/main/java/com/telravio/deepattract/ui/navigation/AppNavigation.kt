/*
 * Hosts the app's Compose navigation graph and the app-wide layers around it: the login dialog,
 * global toasts, global state holders and the in-app update dialog. AppNavigation creates the
 * shared view models and the toast manager, then publishes them with the navigation controller
 * through composition locals. It pads the whole NavHost by a keyboard offset so screens need not
 * handle the IME themselves. At first composition, one effect configures the one-tap login page
 * with setQuickLoginUI and then collects login events, and another collects auth events. An update
 * effect fetches the latest version, and AppVersionDialog takes the user from download to install;
 * setQuickLoginUI builds plain Android views sized by calcTopWidthHeight and hands them to
 * JVerification.
 */
package com.telravio.deepattract.ui.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imeAnimationTarget
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.PrivacyBean
import com.telravio.R
import com.telravio.deepattract.data.local.GlobalToastHost
import com.telravio.deepattract.data.local.GlobalToastManager
import com.telravio.deepattract.data.local.LocalGlobalToastManager
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.data.model.AppVersionVO
import com.telravio.deepattract.data.network.DownloadState
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.LoginDialog
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.screen.guide.GuideScreen
import com.telravio.deepattract.ui.screen.home.HomeScreen
import com.telravio.deepattract.ui.screen.welcome.WelcomeScreen
import com.telravio.deepattract.ui.theme.TextWhite
import com.telravio.deepattract.ui.viewmodel.AppVersionViewModel
import com.telravio.deepattract.ui.viewmodel.ChatViewModel
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel
import com.telravio.deepattract.util.DEFAULT_HapticFeedbackType
import com.telravio.deepattract.util.ViewUtils
import com.telravio.deepattract.util.noRippleClickable
import com.telravio.deepattract.util.toPx
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Root composable of the app. startDestination defaults to the welcome route, and the controller
 * passed in is the one every screen later reads through LocalNavHostController.
 */
@Composable
fun AppNavigation(
    navController: NavHostController = rememberNavController(),
    startDestination: String = "welcome"
) {
    // Drives LoginDialog below. It is handed to collectLoginEvents so login events can raise it,
    // and the dialog's cancel callback lowers it again.
    val showLogin = remember { mutableStateOf(false) }

    // Shared with every screen through LocalUserViewModel, and also given to the login and auth
    // event collectors and to GlobalState.
    val userViewModel: UserInfoViewModel = viewModel()

    val focusManager = LocalFocusManager.current

    // viewModel() returns the instance scoped to the current owner, so the chat model given to
    // HomeScreen is the same object later passed to GlobalState.
    val chatViewModel: ChatViewModel = viewModel()
    // remember keeps one manager across recompositions. Screens post through
    // LocalGlobalToastManager, and GlobalToastHost at the end of this block shows what they post.
    val globalToastManager = remember { GlobalToastManager() }
    //屏幕高度
    val configuration = LocalConfiguration.current
    // Height in dp; it is the input to calcTopWidthHeight when the quick-login page is laid out.
    val screenHeight = configuration.screenHeightDp

    val context = LocalContext.current

    // Owns the update flow: fetching the latest version, dialog visibility, download progress and
    // install.
    val appVersionViewModel: AppVersionViewModel = viewModel()
    // The State object is kept as well as the delegated uiState because checkVersionUpdate is
    // given the State itself, while composition reads the delegated value.
    val versionState = appVersionViewModel.uiState.collectAsStateWithLifecycle()
    val uiState by versionState

    // 监听键盘状态
    val ime = WindowInsets.imeAnimationTarget
    val density = LocalDensity.current
    // Route of the entry that is current during this composition. isHomeScreen is recomputed only
    // when this string changes.
    val currentRoute = navController.currentBackStackEntry?.destination?.route
    val isHomeScreen = remember(currentRoute) {
        navController.currentBackStackEntry?.destination?.route == "home"
    }
    // 偏移量计算
    val homeImeOffset = 50.dp
    // 50dp converted to pixels at the current density, for example 150 px at density 3.
    val homeImeOffsetPx = homeImeOffset.toPx()
    // Bottom inset of the keyboard's animation target in pixels. It is 0 while no keyboard is
    // shown or on its way in.
    val rawBottom = ime.getBottom(density)
    // Height of the navigation bar in pixels; it is subtracted only on the home screen.
    val navBarBottom = WindowInsets.navigationBars.getBottom(density)
    // Recomputed when the keyboard inset or the home flag changes. On home at density 3, rawBottom
    // 900 minus 150 minus a 60 px bar gives 690 px, or 230dp of padding. With the keyboard closed,
    // rawBottom is 0 and max clamps the negative result to 0, so no padding is added.
    val bottomOffset by remember(rawBottom, isHomeScreen) {
        derivedStateOf {
            with(density) {
                if (isHomeScreen) {
                    // 扣掉 老版 推上去的 位移，再减去底部导航栏高度
                    val keyboardHeight = max(0, rawBottom - homeImeOffsetPx.roundToInt() - navBarBottom)
                    keyboardHeight.toDp()
                } else {
                    rawBottom.toDp() // 其他页面正常推上去
                }
            }
        }
    }


    // Captured here because the effect below runs outside composition and cannot read composition
    // locals itself.
    val hapticFeedback = LocalHapticFeedback.current
    // Backed by state, so each route change recomposes and restarts the keyed effect below.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Keyed on the route, so the haptic fires once each time ConsultScreen becomes current, not on
    // every recomposition while it stays current.
    LaunchedEffect(navBackStackEntry?.destination?.route) {
        if (navBackStackEntry?.destination?.route == "ConsultScreen") {
            hapticFeedback.performHapticFeedback(DEFAULT_HapticFeedbackType)
        }
    }

    // NavHost, the dialogs, the toast host and GlobalState all sit inside this provider, so they
    // read the same user view model, toast manager and controller.
    CompositionLocalProvider(
        LocalUserViewModel provides userViewModel,
        LocalGlobalToastManager provides globalToastManager,
        LocalNavHostController provides navController
    ) {

        // Logs on every recomposition of this content block, not only on the first.
        Log.i("CoursePlayer","CoursePlayer:CompositionLocalProvider ")
        // collectLoginEvents never returns while the effect is alive. The login dialog opens only
        // when a login event asks for it (requireLogin, token expiry), not over every screen.
        LaunchedEffect(Unit) {
            // Registers the custom authorization-page layout before any login event is handled.
            // Its SMS entry calls the lambda, which opens the smsLogin route.
            setQuickLoginUI(context, screenHeight) {
                navController.navigate("smsLogin")
            }
            collectLoginEvents(userViewModel, context, screenHeight, showLogin, navController)
        }

        // This is a separate effect because the one above never finishes: token expiry returns
        // home and asks for login.
        LaunchedEffect(Unit) {
            // Takes the controller so that, on token expiry, it can move the stack back to home as
            // described above.
            collectAuthEvents(navController, userViewModel)
        }

        // LoginDialog is composed only while the flag is true. Cancelling clears the flag, which
        // removes the dialog on the next recomposition.
        if (showLogin.value) {
            LoginDialog(
                onCancelRequest = { showLogin.value = false }
            )
        }

        // Moving to home from welcome or guide cross-fades over 400 ms, and popping back to home
        // from smsLogin fades as well. Every other forward move slides the new screen in from the
        // right and the old one out to the left over 300 ms, and pops slide the other way. The
        // modifier handles the keyboard for all screens: a tap on empty space clears focus, and
        // the bottom padding follows bottomOffset.
        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = Modifier
                .fillMaxSize()
                .noRippleClickable { focusManager.clearFocus() } // 点击空白收起
                .padding(bottom = bottomOffset),// 集中处理键盘偏移

            enterTransition = {
                if (targetState.destination.route == "home" && initialState.destination.route in listOf(
                        "welcome",
                        "guide"
                    )
                )
                    fadeIn(animationSpec = tween(400))
                else
                    slideInHorizontally(
                        animationSpec = tween(300),
                        initialOffsetX = { it })
            },
            exitTransition = {
                if (targetState.destination.route == "home" && initialState.destination.route in listOf(
                        "welcome",
                        "guide"
                    )
                )
                    fadeOut(animationSpec = tween(400))
                else slideOutHorizontally(
                    animationSpec = tween(300),
                    targetOffsetX = { -it })
            },
            popEnterTransition = {
                if (targetState.destination.route == "home" && initialState.destination.route == "smsLogin")
                    fadeIn(animationSpec = tween(400))
                else slideInHorizontally(
                    animationSpec = tween(300),
                    initialOffsetX = { -it })
            },
            popExitTransition = {
                if (targetState.destination.route == "home" && initialState.destination.route == "smsLogin")
                    fadeOut(animationSpec = tween(400))
                else slideOutHorizontally(
                    animationSpec = tween(300),
                    targetOffsetX = { it })
            },
        ) {
            // Both arguments are query parameters, so a bare createArchive is a valid route: next
            // then falls back to oper and archiveId to null.
            composable(
                route = "createArchive?next={next}&archiveId={archiveId}",
                arguments = listOf(
                    navArgument("archiveId") { nullable = true;type = NavType.StringType },
                    navArgument("next") { defaultValue = "oper";type = NavType.StringType }
                )
            , content = ComposableSingletons.createArchiveScreen)
            // 档案上传图片页（动态参数）
            composable(
                route = "archiveUploadImage/{archiveId}",
                arguments = listOf(navArgument("archiveId") { type = NavType.LongType }),
                content = ComposableSingletons.archiveUploadImageScreen
            )
            // 档案分析结果页
            composable(
                route = "archiveAnalyzeResult/{analyzeId}",
                arguments = listOf(navArgument("analyzeId") { type = NavType.LongType }),
                content = ComposableSingletons.archiveAnalyzeResultScreen
            )
            // Routes without arguments map a name straight to a content lambda held in
            // ComposableSingletons.
            composable("smsLogin", content = ComposableSingletons.smsLoginScreen)
            composable("archiveList", content = ComposableSingletons.archiveListScreen)
            // This route name is also the one the haptic effect above compares against, so the two
            // strings must stay identical.
            composable("ConsultScreen", content = ComposableSingletons.consultScreen)
            // Start route by default. WelcomeScreen reports whether this is the first launch; the
            // flag is stored in TempData and decides between guide and home.
            composable("welcome") {
                WelcomeScreen(
                    onStartSuccess = { isFirstLauncher ->
                        TempData.firstLauncher = isFirstLauncher
                        if (isFirstLauncher) {
                            navController.navigate("guide") {
                                // Inclusive popUpTo removes welcome from the stack, so pressing
                                // back on guide or home does not return to it.
                                popUpTo("welcome") { inclusive = true }
                            }
                        } else {
                            // Returning users skip the guide; welcome is popped in the same way.
                            navController.navigate("home") {popUpTo("welcome") { inclusive = true }
                            }
                        }
                    }
                )
            }

            // Reached only on a first launch. Leaving for home pops guide too, so home becomes the
            // bottom of the stack either way.
            composable("guide") {
                GuideScreen(
                    onClickNext = {
                        navController.navigate("home") {
                            popUpTo("guide") { inclusive = true }
                        }
                    }
                )
            }
            // HomeScreen receives the chatViewModel created above instead of resolving its own, so
            // it shares the instance passed to GlobalState.
            composable("home") { HomeScreen(chatViewModel = chatViewModel) }

            composable("vipDetail", content = ComposableSingletons.vipDetailScreen)

            // orderNo is a required path segment, so a bare vipPaySuccess does not match this
            // route.
            composable("vipPaySuccess/{orderNo}", arguments = listOf(navArgument("orderNo") { type = NavType.StringType }), content = ComposableSingletons.vipPaySuccessScreen)

            // Same shape as the VIP success route: the order number arrives as a string path
            // segment.
            composable("coursePaySuccess/{orderNo}", arguments = listOf(navArgument("orderNo") { type = NavType.StringType }), content = ComposableSingletons.coursePaySuccessScreen)

            // 订单页面
            composable("userOrder", content = ComposableSingletons.userOrderScreen)

            // 课程收藏页面
            composable("CourseCollectScreen", content = ComposableSingletons.courseCollectScreen)

            // 课程记录页面
            composable("CourseRecordScreen", content = ComposableSingletons.courseHistoryScreen)

            // 帮助文档
            composable("helpDoc", content = ComposableSingletons.helpListScreen)

            // title and url are string query parameters with no defaults. A url holding ? or & has
            // to be URI-encoded by the caller, or the route parser splits it across parameters.
            composable(
                route = "webView?title={title}&url={url}",
                arguments = listOf(
                    navArgument("title") { type = NavType.StringType },
                    navArgument("url") { type = NavType.StringType }
                ),
                content = ComposableSingletons.webViewScreen
            )

            // 账号与安全页面
            composable("setting", content = ComposableSingletons.setCenterScreen)

            // 登录设备列表
            composable("deviceList", content = ComposableSingletons.userDeviceScreen)

            // 基本信息
            composable("userBasicInfo", content = ComposableSingletons.userInfoScreen)

            // 反馈
            composable(
                route = "feedbackScreen/{type}",
                arguments = listOf(
                    navArgument("type") {
                        // The feedback type arrives as text in the path and is handed to the
                        // screen unparsed.
                        type = NavType.StringType
                    }
                ),
                content = ComposableSingletons.feedbackScreen
            )
            // 视频课程详情页
            composable(
                route = "CourseDetail/{id}",
                arguments = listOf(
                    navArgument("id") { type = NavType.LongType }
                ),
                content = ComposableSingletons.courseDetailScreen
            )

            // Two path arguments: type as text and id parsed as a Long, so a non-numeric id does
            // not match this route.
            composable(
                route = "UnlockCourse/{type}/{id}",
                arguments = listOf(
                    navArgument("type") { type = NavType.StringType },
                    navArgument("id") { type = NavType.LongType }
                ),
                content = ComposableSingletons.unlockCourseScreen
            )

            composable("AgreementList", content = ComposableSingletons.agreementListScreen)

            composable("LoveUpPay", content = ComposableSingletons.loveUpPayScreen)

            composable("LoveUpEntry", content = ComposableSingletons.loveUpEntryScreen)
            composable("LoveUpSICForm", content = ComposableSingletons.loveUpSicFormScreen)

            // Route names mix casing styles, and navigate calls elsewhere must use each string
            // exactly as written here.
            composable("LOVE_UP_RC_FORM", content = ComposableSingletons.loveUpRcFormScreen)
            // The waiting screens for SIC and RC each take the record id as a Long path segment.
            composable(
                route = "LoveUpWaitResultSIC/{id}",
                arguments = listOf(
                    navArgument("id") { type = NavType.LongType }
                ),
                content = ComposableSingletons.loveUpSicAnalyzingScreen
            )
            composable(
                route = "LoveUpWaitResultRC/{id}",
                arguments = listOf(
                    navArgument("id") { type = NavType.LongType }
                ),
                content = ComposableSingletons.loveUpRcAnalyzingScreen
            )

            // The detail pages likewise take a Long id, and their route names follow the
            // upper-case style.
            composable(
                route = "LOVE_UP_SI_CARD_DTL/{id}",
                arguments = listOf(
                    navArgument("id") { type = NavType.LongType }
                ),
                content = ComposableSingletons.loveUpSicDetailScreen
            )

            composable(
                route = "LOVE_UP_R_CARD_DTL/{id}",
                arguments = listOf(
                    navArgument("id") { type = NavType.LongType }
                ),
                content = ComposableSingletons.loveUpRcDetailScreen
            )

        }

        // Called when the user returns from the unknown-sources settings page. Permission is
        // checked again, and the install starts only if it was granted; otherwise nothing happens,
        // and the dialog's Success button can send the user back.
        val installLauncher = rememberLauncherForActivityResult( ActivityResultContracts.StartActivityForResult()) {
            if (context.packageManager.canRequestPackageInstalls()) {
                appVersionViewModel.installApk()
            }
        }

        // Keyed on lastestVersion: while it is null, the effect waits 2 seconds and then fetches.
        // Once a version arrives, the key changes and a newer one opens the dialog.
        LaunchedEffect(uiState.lastestVersion) {
            if (uiState.lastestVersion == null) {
                // If this composition leaves during the 2 s wait, the coroutine is cancelled and
                // no fetch is made.
                delay(2000)
                appVersionViewModel.loadLastestVersion()
            } else {
                // A newer version offers its dialog once per start.
                checkVersionUpdate(appVersionViewModel, versionState)
            }
        }

        // The dialog is composed only once a version has loaded, and showVersionDialog still
        // decides whether it is visible.
        uiState.lastestVersion?.let { vo ->
            AppVersionDialog(
                show = uiState.showVersionDialog,
                version = vo,
                installState = uiState.installState,
                close = {
                    if (uiState.lastestVersion?.forceUpdate == 1) {
                        (context as? Activity)?.finish()
                    } else {
                        // Only non-forced updates reach this branch. For forceUpdate 1, close
                        // finishes the host Activity, or does nothing when the context is not an
                        // Activity.
                        appVersionViewModel.closeDialog()
                    }
                },
                clickDownload = {
                    appVersionViewModel.downloadApk()
                },
                startInstall = { _ ->
                    if (context.packageManager.canRequestPackageInstalls()) {
                        // When the app may already request package installs, the downloaded file
                        // is installed right away.
                        appVersionViewModel.installApk()
                    } else {
                        // 引导去设置
                        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + context.packageName))
                        // Otherwise the user is sent to this package's unknown-sources setting,
                        // and installLauncher picks the install up again on return.
                        installLauncher.launch(intent)
                    }
                }
            )
        }

        // Shows the toasts posted through globalToastManager by any screen under this provider.
        GlobalToastHost(globalToastManager)


        // GlobalState is composed once for the user view model and once for the chat view model.
        GlobalState(userViewModel)
        GlobalState( chatViewModel)
    }

}

/**
 * app 弹框提示
 */
@Composable
fun AppVersionDialog(
    show: Boolean,
    version: AppVersionVO,
    installState: DownloadState,
    close: () -> Unit,
    clickDownload: () -> Unit,
    startInstall: (String) -> Unit
) {

    // Nothing is composed while show is false, so the Dialog window exists only while the view
    // model asks for it.
    if (show) {
        // For a forced update (forceUpdate 1), back press and outside taps do not dismiss the
        // dialog; in every other case both call close.
        Dialog(
            onDismissRequest = close,
            properties = DialogProperties(
                dismissOnBackPress = !(version.forceUpdate == 1),
                dismissOnClickOutside = !(version.forceUpdate == 1)
            )
        ) {
            // White card with 16dp rounded corners; the clip keeps the header image inside the
            // rounded outline.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Color.White,
                        shape = RoundedCornerShape(16.dp)
                    )
                    .clip(RoundedCornerShape(16.dp)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header box with a fixed width-to-height ratio. Its top corners are clipped to
                // match the card.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.9251642f)
                        .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)),
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_version_up),
                        contentDescription = "",
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)),
                        contentScale = ContentScale.Crop
                    )
                    // The close icon appears only for optional updates; forced updates leave
                    // exiting to the text button below.
                    if (!(version.forceUpdate == 1)) {
                        Image(
                            painter = painterResource(R.drawable.ic_close_white),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(12.dp)
                                .size(24.dp)
                                .align(Alignment.TopEnd)
                                .noRippleClickable {
                                    close()
                                }
                        )
                    }
                }



                Spacer(
                    modifier = Modifier.height(10.dp)
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Fixed heading, followed by the version string from the response.
                    Text(
                        text = "发现新版本",
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF252366)
                    )

                    Spacer(modifier = Modifier.height(3.dp))

                    // Shows versionCode from the response as the version label, as text.
                    Text(
                        text = version.versionCode,
                        fontSize = 18.sp,
                        color = Color(0xFF7B829E)
                    )

                    Text(
                        modifier = Modifier.align(Alignment.Start),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        text = "本次更新",
                        color = Color(0xFF252366)
                    )

                    Spacer(modifier = Modifier.height(4.dp))

                    // Release notes are capped at 250dp and scroll inside that height, so long
                    // notes cannot push the buttons out of the dialog.
                    Text(
                        modifier = Modifier
                            .heightIn(max = 250.dp)
                            .verticalScroll(rememberScrollState())
                            .align(Alignment.Start),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        text = version.content,
                        color = Color(0xFF252366)
                    )

                    Spacer(modifier = Modifier.height(10.dp))
                    // The button area follows the download state: Start offers the download,
                    // Progress shows the percentage, Success offers install, and any other state
                    // only offers to close.
                    when (installState) {
                        DownloadState.Start -> {
                            MainButton(
                                onClick = {
                                    clickDownload()
                                },
                                text = "立即更新"
                            )

                            Spacer(modifier = Modifier.height(5.dp))
                            // Both branches call close. For a forced update that finishes the
                            // Activity, so the label reads as exit rather than later.
                            if (version.forceUpdate == 1) {
                                Text(
                                    text = "退出",
                                    fontSize = 14.sp,
                                    color = Color(0xFFACAEB7),
                                    modifier = Modifier.noRippleClickable {
                                        close()
                                    }
                                )
                            } else {
                                Text(
                                    modifier = Modifier.noRippleClickable {
                                        close()
                                    },
                                    color = Color(0xFFACAEB7),
                                    text = "稍后再说",
                                    fontSize = 14.sp
                                )
                            }
                        }

                        is DownloadState.Progress -> {
                            // The empty onClick ignores taps while downloading, so this button
                            // cannot start a second download.
                            MainButton(
                                onClick = {
                                },
                                content = {
                                    Row(
                                        modifier = Modifier.align(Alignment.Center),
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(20.dp),
                                            color = TextWhite,
                                            strokeWidth = 2.dp
                                        )
                                        Spacer(modifier = Modifier.width(5.dp))
                                        // percent is shown as it arrives, with a percent sign
                                        // appended.
                                        Text(
                                            fontSize = 16.sp,
                                            text = "下载中：${installState.percent}%",
                                            color = Color.White
                                        )
                                    }
                                }
                            )

                        }

                        is DownloadState.Success -> {
                            // A tap retries startInstall with the same file path, for example
                            // after the user came back from settings without granting permission.
                            MainButton(
                                onClick = {
                                    startInstall(installState.filePath)
                                },
                                content = {
                                    Text(
                                        modifier = Modifier.align(Alignment.Center),
                                        text = "立即更新",
                                        color = Color.White
                                    )
                                }
                            )
                            // Hands the file to the installer once per finished download.
                            LaunchedEffect(installState) { startInstall(installState.filePath) }
                        }

                        else -> {
                            // Any other state only lets the user close; for a forced update, close
                            // still finishes the Activity.
                            MainButton(
                                onClick = {
                                    close()
                                },
                                content = {
                                    Text(
                                        modifier = Modifier.align(Alignment.Center),
                                        text = "稍后再说",
                                        color = Color.White
                                    )
                                }
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))


                }

            }
        }

    }
}

/**
 * Scales a vertical offset from a design of height designHeight to the real screen height. On a
 * 700dp screen, top 217 gives 217 / 812 × 700 ≈ 187.07, truncated to 187. On an 812dp screen the
 * value comes back unchanged. toInt truncates, so results are never rounded up.
 */
fun calcTopWidthHeight(screenHeight: Int, top: Int, designHeight: Int = 812): Int {
    return (top * 1.0f / designHeight * screenHeight).toInt()
}

/* ---------- util ---------- */
fun getOtherLogin(ctx: Context, text: String, icon: Int, onclick: () -> Unit): View {
    // Builds one icon-over-label button for the alternate login row: a vertical column centred
    // both ways, holding the icon and then its label.
    val container = LinearLayout(ctx)
    container.layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )
    container.orientation = LinearLayout.VERTICAL
    container.setVerticalGravity(Gravity.CENTER)
    container.setHorizontalGravity(Gravity.CENTER)

    val image = ImageView(ctx)
    image.setImageResource(icon)
    // The icon is fixed at 60dp square, converted to pixels for the current density.
    image.layoutParams = LinearLayout.LayoutParams(
        ViewUtils.dp2px(ctx, 60f), ViewUtils.dp2px(ctx, 60f)
    )
    container.addView(image)

    val textView = TextView(ctx)
    // The TextView textSize setter takes scaled pixels, so this label is 13sp.
    textView.textSize = 13f
    textView.setTextColor(android.graphics.Color.parseColor("#252366"))
    textView.text = text
    val lp = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )
    // The 7dp top margin is the gap between the icon and its label.
    lp.topMargin = ViewUtils.dp2px(ctx, 7f)
    textView.layoutParams = lp
    container.addView(textView)

    // The listener sits on the container, not the image, so a tap on the label triggers onclick as
    // well.
    container.setOnClickListener { onclick.invoke() }
    return container
}

/**
 * Builds the custom views for the JVerification one-tap authorization page and registers them
 * through the builder at the end. Each view is placed by a top margin from calcTopWidthHeight, so
 * vertical spacing scales with the screen height. toSmsLogin runs from the SMS button after the
 * authorization page is dismissed.
 */
fun setQuickLoginUI(
    context: Context, screenHeight: Int, toSmsLogin: () -> Unit
) {
    // Footer notice: a gray rounded pill with a small security icon before the text, centred near
    // the bottom at design offset 737.
    val et2 = TextView(context)
    et2.text = "所有信息仅用于分析，不会对外泄露"
    et2.textSize = 10f
    et2.gravity = Gravity.CENTER
    et2.setTextColor(android.graphics.Color.parseColor("#737599"))

    // ic_security has to resolve to a bitmap drawable. A missing resource fails at the !!, and any
    // other drawable type fails the cast.
    val drawable = context.getDrawable(R.drawable.ic_security)
    drawable!!
    val bitmap =
        (drawable as BitmapDrawable).bitmap!!
    // Scaled to 16 by 16 pixels rather than dp, so the icon looks smaller on denser screens.
    val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 16, 16, true)
    et2.setCompoundDrawablesRelativeWithIntrinsicBounds(
        BitmapDrawable(context.resources, scaledBitmap), null, null, null
    )
    et2.gravity = Gravity.CENTER
    // 20dp of horizontal padding keeps the text and icon clear of the pill's rounded ends.
    et2.setPadding(ViewUtils.dp2px(context, 20f), 0, ViewUtils.dp2px(context, 20f), 0)
    val lp2 = RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dp2px(context, 38f)
    )
    lp2.alignWithParent = true
    // The scaled design offset is treated as dp and converted to pixels; on an 812dp screen this
    // is 737dp.
    lp2.topMargin = ViewUtils.dp2px(context, calcTopWidthHeight(screenHeight, 737) * 1f)
    lp2.addRule(RelativeLayout.CENTER_HORIZONTAL)
    et2.layoutParams = lp2
    et2.setBackgroundResource(R.drawable.shape_round_gray)

    // Bold 28sp headline near the top, at design offset 217.
    val et = TextView(context)
    et.text = "开启你的专属关系分析"
    et.textSize = 28f
    et.setTextColor(android.graphics.Color.parseColor("#252366"))
    et.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
    val lp1 = RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )
    lp1.alignWithParent = true
    lp1.topMargin = ViewUtils.dp2px(context, calcTopWidthHeight(screenHeight, 217) * 1f)
    lp1.addRule(RelativeLayout.CENTER_HORIZONTAL)
    et.layoutParams = lp1

    // Tagline row of star, text and star, centred horizontally under the headline at design offset
    // 264.
    val choice = LinearLayout(context)
    val layoutChoice = RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )
    layoutChoice.alignWithParent = true
    layoutChoice.topMargin = ViewUtils.dp2px(context, calcTopWidthHeight(screenHeight, 264) * 1f)
    layoutChoice.addRule(RelativeLayout.CENTER_HORIZONTAL)
    choice.layoutParams = layoutChoice
    choice.orientation = LinearLayout.HORIZONTAL
    choice.setHorizontalGravity(Gravity.CENTER)
    choice.setVerticalGravity(Gravity.CENTER)

    val img1 = ImageView(context)
    img1.setImageResource(R.drawable.ic_star_gray)
    img1.layoutParams = LinearLayout.LayoutParams(
        ViewUtils.dp2px(context, 12f), ViewUtils.dp2px(context, 12f)
    )
    choice.addView(img1)
    val textShow = TextView(context)
    textShow.text = "更懂关系的人，才能收获更好的爱"
    textShow.textSize = 12f
    textShow.setTextColor(android.graphics.Color.parseColor("#848BAB"))
    val lpp = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )
    // 8dp on each side separates the tagline from the two star icons.
    lpp.marginStart = ViewUtils.dp2px(context, 8f)
    lpp.marginEnd = ViewUtils.dp2px(context, 8f)
    textShow.layoutParams = lpp
    choice.addView(textShow)
    val img2 = ImageView(context)
    img2.setImageResource(R.drawable.ic_star_gray)
    img2.layoutParams = LinearLayout.LayoutParams(
        ViewUtils.dp2px(context, 12f), ViewUtils.dp2px(context, 12f)
    )
    choice.addView(img2)

    // Divider row at design offset 509: two 69dp, 1dp lines around a caption introducing other
    // login options.
    val other = LinearLayout(context)
    val params = RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )
    params.alignWithParent = true
    params.topMargin = ViewUtils.dp2px(context, calcTopWidthHeight(screenHeight, 509) * 1f)
    params.addRule(RelativeLayout.CENTER_HORIZONTAL)
    other.layoutParams = params
    other.orientation = LinearLayout.HORIZONTAL
    other.setHorizontalGravity(Gravity.CENTER)
    other.setVerticalGravity(Gravity.CENTER)

    val viewLeft = View(context)
    viewLeft.setBackgroundResource(R.drawable.shape_line_left)
    viewLeft.layoutParams = LinearLayout.LayoutParams(
        ViewUtils.dp2px(context, 69f), ViewUtils.dp2px(context, 1f)
    )
    other.addView(viewLeft)

    val textOther = TextView(context)
    textOther.text = "其他登录方式"
    textOther.textSize = 12f
    textOther.setTextColor(android.graphics.Color.parseColor("#848BAB"))
    val lpt = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )
    lpt.marginStart = ViewUtils.dp2px(context, 8f)
    lpt.marginEnd = ViewUtils.dp2px(context, 8f)
    textOther.layoutParams = lpt
    other.addView(textOther)

    val viewRight = View(context)
    viewRight.setBackgroundResource(R.drawable.shape_line_right)
    viewRight.layoutParams = LinearLayout.LayoutParams(
        ViewUtils.dp2px(context, 69f), ViewUtils.dp2px(context, 1f)
    )
    other.addView(viewRight)

    // Full-width row at design offset 547. Its centre gravity places the single SMS button in the
    // middle.
    val login = LinearLayout(context)
    val params1 = RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )
    params1.alignWithParent = true
    params1.topMargin = ViewUtils.dp2px(context, calcTopWidthHeight(screenHeight, 547) * 1f)
    login.layoutParams = params1
    login.setHorizontalGravity(Gravity.CENTER)
    login.setVerticalGravity(Gravity.CENTER)
    login.addView(getOtherLogin(context, "手机验证码登录", R.drawable.ic_other_phone_sms) {
        // Dismisses the authorization page first, then calls toSmsLogin to navigate.
        JVerificationInterface.dismissLoginAuthActivity()
        toSmsLogin()
    })

    // Agreement entries handed to setPrivacyNameAndUrlBeanList for the privacy clause on the
    // authorization page.
    val listPrivacy = ArrayList<PrivacyBean>()
    listPrivacy.add(
        PrivacyBean(
            "用户协议",
            "https://app.example/v2/prod-api/business/agreement/content/user_agreement",
            "、"
        )
    )
    listPrivacy.add(
        PrivacyBean(
            "隐私政策", "https://app.example/v2/prod-api/business/agreement/content/privacy_policy", "、"
        )
    )
    // White rounded card behind the number and the login button: full width minus 16dp on each
    // side, its top at design offset 314 and its height scaled from 350.
    val bg = View(context)
    val bgParam = RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(context, calcTopWidthHeight(screenHeight, 350) * 1f)
    )
    bgParam.marginStart = ViewUtils.dp2px(context, 16f)
    bgParam.marginEnd = ViewUtils.dp2px(context, 16f)
    bgParam.topMargin = ViewUtils.dp2px(context, calcTopWidthHeight(screenHeight, 314) * 1f)
    bg.layoutParams = bgParam
    // The negative translationZ draws the card beneath the other custom views, which stay at zero
    // elevation.
    bg.translationZ = -1f
    bg.setBackgroundResource(R.drawable.shape_round_white)

    // Divider for the privacy check dialog. Width -1 is MATCH_PARENT and height 1 is a single
    // pixel, placed 115dp from the top.
    val view = View(context)
    view.layoutParams = RelativeLayout.LayoutParams(-1, 1).also { it.topMargin = ViewUtils.dp2px(context, 115f) }
    view.setBackgroundColor(android.graphics.Color.parseColor("#5B3C3C43"))

    // Builder offsets use the same proportional scaling as the custom views, and image settings
    // name drawables by resource name. Custom views are added in order: card, SMS row, divider
    // row, headline, tagline and footer.
    val builder = JVerifyUIConfig.Builder()
    builder.setAuthBGImgPath("img_login_bg") //背景图标
        .setStatusBarTransparent(true) //系统状态栏是否透明
        .setStatusBarHidden(true) //隐藏系统状态栏
        .setPrivacyStatusBarTransparent(true) //隐私条款页面状态栏透明
        .setVirtualButtonTransparent(true) //设置虚拟按键透明
        .setNavHidden(true) //隐藏授权界面导航栏
        .setLogoImgPath("ic_sms_login_top")
        .setLogoOffsetY(calcTopWidthHeight(screenHeight, 53))
        .setSloganOffsetY(calcTopWidthHeight(screenHeight, 384))
        .setNumFieldOffsetY(calcTopWidthHeight(screenHeight, 342))
        .setLogBtnOffsetY(calcTopWidthHeight(screenHeight, 429))
        .setPrivacyTopOffsetY(calcTopWidthHeight(screenHeight, 691))
        .enableHintToast(true, null)
        .enablePrivacyCheckDialog(true)
        .setPrivacyTextCenterGravity(true)
        .setPrivacyTextSize(12).setPrivacyCheckboxSize(16)
        .setAppPrivacyColor(android.graphics.Color.parseColor("#737599"), android.graphics.Color.parseColor("#8879FF")) // 协议条款颜色，隐私条款名称颜色
        .setCheckedImgPath("ic_checkbox_checked")
        .setUncheckedImgPath("ic_checkbox_normal") // 选择框未选中图片
        .setLogoWidth(245)
        .setLogoHeight(153)
        .setNumberColor(android.graphics.Color.parseColor("#252366"))
        .setNumberSize(28)
        .setNumberTextBold(true) // 设置“号码栏”字体是否是粗体
        .setPrivacyNameAndUrlBeanList(listPrivacy) // 隐私条款名称地址列表
        .setSloganTextColor(android.graphics.Color.parseColor("#737599"))
        .setSloganTextSize(12)
        .setLogBtnImgPath("ic_quick_btn")
        .setLogBtnWidth(343)
        .setLogBtnHeight(68)
        .setLogBtnText("")
        .setPrivacyNavColor(android.graphics.Color.parseColor("#F8F9FE")) // 设置状态栏和导航栏颜色
        .setPrivacyNavTitleTextColor(android.graphics.Color.parseColor("#252366"))
        .setPrivacyStatusBarColorWithNav(true) // 设置隐私条款界面状态栏颜色是否跟导航栏颜色一致
        .setPrivacyMarginL(16) // 隐私条款左边距
        .setPrivacyMarginR(16) // 隐私条款右边距
        .setPrivacyNavReturnBtnPath("ic_back")
        .setPrivacyCheckDialogTitleTextSize(16) // 授权框标题字体
        .setPrivacyCheckDialogTitleTextBold(true)
        .setPrivacyCheckDialogContentTextSize(12) // 授权框隐私条款文字
        .setPrivacyCheckDialogContentTextPaddingL(15)
        .setPrivacyCheckDialogContentTextPaddingR(16)
        .setPrivacyCheckDialogContentTextPaddingT(4)
        .setPrivacyCheckDialogContentTextPaddingB(0)
        .setPrivacyCheckDialogWidth(270) // 授权框宽度
        .setPrivacyCheckDialogTitleTextColor(android.graphics.Color.parseColor("#252366")) // 授权框标题文字颜色
        .setPrivacyCheckDialoglogBtnTextColor(android.graphics.Color.parseColor("#252366")) // 授权框登录按钮颜色
        .setPrivacyCheckDialogLogBtnText("登录")
        .setPrivacyCheckDialogLogBtnImgPath("")
        .setPrivacyCheckDialogLogBtnWidth(270)
        .setPrivacyCheckDialogLogBtnHeight(40)
        .setPrivacyCheckDialogLogBtnMarginB(15)
        .setPrivacyCheckDialogLogBtnMarginT(30)
        .setPrivacyCheckDialogBackgroundImgPath("ic_check_dialog_bg")
        .addCustomView(bg,false,null)
        .addCustomView(login, false, null)
        .addCustomView(other, false, null)
        .addCustomView(et, false, null)
        .addCustomView(choice, false, null)
        .addCustomView(et2, false, null)
        .addCustomViewToCheckDialog(view, null)
    // Registers the built configuration with JVerification. AppNavigation calls this before it
    // starts collecting login events.
    JVerificationInterface.setCustomUIWithConfig(builder.build())
}
