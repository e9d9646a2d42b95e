/*
 * Builds the settings screen as a scrollable column of three cards of menu rows: account, service
 * and about entries, with a logout button and footer text under them. On first composition it asks
 * the version view model to load the newest version, and it renders from that model's UI state and
 * the shared user view model's user info. Two overlays are drawn after the scaffold: the
 * account-clearing confirmation, driven by a local boolean state, and the update dialog. The
 * update dialog checks the unknown-sources install permission before it calls installApk.
 */
package com.telravio.deepattract.ui.screen.setting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.annotation.DrawableRes
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.ui.component.FullButton
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.MessageDialog
import com.telravio.deepattract.ui.component.ShadowCard
import com.telravio.deepattract.ui.navigation.AppVersionDialog
import com.telravio.deepattract.ui.viewmodel.AppVersionViewModel
import com.telravio.deepattract.util.noRippleClickable

/**
 * Declared on ColumnScope so that align(Alignment.Start) is available. This left-aligns the
 * heading even though the screen's column centres its children horizontally, and it means the
 * function can only be called inside a Column.
 */
@Composable
fun ColumnScope.SetSubTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.align(Alignment.Start),
        color = Color(0xFF848BAB),
        fontSize = 14.sp,
    )
}

/**
 * One tappable settings row laid out as icon, title and optional subtitle, optional right-hand
 * text, then a trailing arrow. A null subtitle drops the second line, and a null or empty
 * rightText drops the right-hand label.
 */
@Composable
fun MenuItem(
    @DrawableRes icon: Int,
    title: String,
    subtitle: String?,
    rightText: String? = null,
    onClick: () -> Unit,
) {
    // The 72 dp height includes the 16 dp padding on every side, so the content gets 40 dp. The
    // click modifier comes before the padding, so the padded area also responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .noRippleClickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(painterResource(icon), contentDescription = "", modifier = Modifier.size(35.dp))
        Spacer(modifier = Modifier.width(12.dp))

        // weight(1f) gives the text column all width left over after the icon, spacer, right text
        // and arrow, which pushes those last two to the row's end edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.SpaceBetween) {
            Text(
                text = title,
                color = Color(0xFF252366),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 14.sp,
                maxLines = 1
            )
            subtitle?.let {
                Text(
                    text = it,
                    color = Color(0xFFA3A8C2),
                    fontSize = 12.sp,
                    maxLines = 1
                )
            }
        }
        // isNullOrEmpty lets the compiler smart-cast rightText to non-null for the Text below.
        if (!rightText.isNullOrEmpty()) {
            Text(
                text = rightText,
                color = Color(0xFFA3A8C2),
                fontSize = 12.sp,
                maxLines = 1
            )
        }

        Image(
            Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "",
            modifier = Modifier.size(16.dp), colorFilter = ColorFilter.tint(Color(0xFFA3A8C2))
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SetCenterScreen() {
    // The user view model comes from a composition local, so it is shared with whatever provides
    // it. The version view model is scoped by viewModel() to the current owner.
    val model = LocalUserViewModel.current
    val userInfo by model.userInfo.collectAsStateWithLifecycle()
    val versionModel = viewModel<AppVersionViewModel>()
    val controller = LocalNavHostController.current

    // A Unit key runs the load once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        versionModel.loadLastestVersion()
    }

    val uiState by versionModel.uiState.collectAsStateWithLifecycle()
    GlobalState(versionModel)

    // This flag is the only thing that shows or hides the account-clearing dialog at the bottom. A
    // menu row sets it through markClearAccountShow, and both dialog buttons reset it to false.
    val showLogoutDialog = remember { mutableStateOf(false) }

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF8F9FE)),
        topBar = setCenterScreenTitle
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(16.dp))

            SetSubTitle("账号与安全")

            Spacer(modifier = Modifier.height(8.dp))

            ShadowCard {
                MenuItem(R.drawable.ic_set_user, "账号信息", "查看账号、注册时间等信息") {
                    // The navigation lambda is handed to requireLogin instead of being run
                    // directly. The privacy and about rows further down navigate without this
                    // wrapper.
                    model.requireLogin { navigateToUserBasicInfo(controller) }
                }
                HorizontalDivider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    color = Color(0xFFF5F5F5)
                )
                // When userInfo is null, the subtitle is null and is not drawn, and the device
                // count falls back to 0, so the right text reads as zero devices.
                MenuItem(R.drawable.ic_set_dev, "当前登录设备", userInfo?.deviceModel, "${userInfo?.deviceCount ?: 0}台设备") {
                    model.requireLogin { navigateToDeviceList(controller) }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            SetSubTitle("服务与反馈")

            Spacer(modifier = Modifier.height(8.dp))

            ShadowCard {
                MenuItem(R.drawable.ic_set_mail, "意见反馈", "告诉我们你的问题和建议") {
                    model.requireLogin { navigateToOpinionFeedback(controller) }
                }
                HorizontalDivider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    color = Color(0xFFF5F5F5)
                )
                MenuItem(R.drawable.ic_set_warn, "投诉举报", "举报违规内容或不良行为") {
                    model.requireLogin { navigateToComplainFeedback(controller) }
                }
                HorizontalDivider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    color = Color(0xFFF5F5F5)
                )
                MenuItem(R.drawable.ic_set_lock, "隐私与协议", "管理数据使用和隐私权限") {
                    controller.navigate("AgreementList")
                }
                HorizontalDivider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    color = Color(0xFFF5F5F5)
                )
                MenuItem(R.drawable.ic_set_canclend, "注销账号", "清除所有账号数据") {
                    // Only sets the dialog flag. The account is cleared later, from the dialog's
                    // confirm button.
                    model.requireLogin { markClearAccountShow(showLogoutDialog) }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            SetSubTitle("关于我们")

            Spacer(modifier = Modifier.height(8.dp))

            ShadowCard {
                MenuItem(R.drawable.ic_set_about, "关于 Deep Attract", "了解我们和产品故事") {
                    // The placeholders are filled by plain string replacement, so the final route
                    // is webView?title=关于我们&url=business/agreement/content/about_us with no
                    // encoding applied.
                    controller.navigate(
                        "webView?title={title}&url={url}"
                            .replace("{title}", "关于我们")
                            .replace("{url}", "business/agreement/content/about_us")
                    )
                }
                HorizontalDivider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    color = Color(0xFFF5F5F5)
                )
                // The subtitle and right text are read from the version UI state on each
                // recomposition, so they update once loadLastestVersion has filled that state in.
                MenuItem(
                    icon = R.drawable.ic_set_info,
                    title = "检查更新",
                    subtitle = "当前版本：${uiState.currentVersionCode}",
                    rightText = uiState.isLastestVersionText(),
                ) {
                    // If the current build is already the newest, only a message is shown.
                    // Otherwise the version dialog flag is set through the view model, and the
                    // update dialog at the bottom of this function picks it up.
                    if (uiState.isLastestVersion()) {
                        versionModel.alertMessage("已是最新版本")
                    } else {
                        versionModel.showVersionDialogIfLastestVersion(true)
                    }
                }
            }

            // The logout button is composed only while user info is present.
            if (userInfo != null) {
                Spacer(modifier = Modifier.height(16.dp))
                FullButton({ model.logout() }, text = "退出登录")
            }

            Spacer(modifier = Modifier.height(23.dp))

            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painterResource(R.drawable.logo2), contentDescription = "",
                    modifier = Modifier.size(15.dp)
                )

                Spacer(modifier = Modifier.width(2.dp))
                // When no latest version is loaded, the suffix is an empty string, so the label
                // ends with a trailing space.
                Text(
                    text = "Deep Attract ${uiState.lastestVersion?.versionCode ?: ""}",
                    color = Color(0xFF848BAB),
                    fontSize = 10.sp,
                )
            }
            Text(
                text = "备案号:渝ICP备2025056830号-2A",
                color = Color(0xFF535D8A),
                fontSize = 10.sp,
            )
            Text(
                text = "示例工作室",
                color = Color(0xFF535D8A),
                fontSize = 10.sp,
            )
            Text(
                text = "让每一次关系判断，都更清晰一点",
                color = Color(0xFF535D8A),
                fontSize = 10.sp,
            )
            Spacer(modifier = Modifier.height(25.dp))
        }
    }

    // This is composed after the Scaffold, so the dialog appears above the screen content. Confirm
    // calls clearAccount before it hides the dialog. Cancel only hides it.
    if (showLogoutDialog.value) {
        MessageDialog(
            "注销账号",
            "注销后所有权限都将清除",
            "注销",
            "取消", {
                model.clearAccount()
                showLogoutDialog.value = false
            }, {
                showLogoutDialog.value = false
            })
    }

    val context = LocalContext.current
    // The launcher and dialog are composed only once a latest version exists. This keeps the later
    // !! from ever seeing null, because uiState is one snapshot for this composition.
    if (uiState.lastestVersion != null) {
        // Returning from the unknown-sources settings page: install if permission was granted
        val launcher = rememberLauncherForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // The activity result code is ignored, and permission is re-checked directly. If the
            // user came back without granting it, nothing happens and the dialog stays as it was.
            if (context.packageManager.canRequestPackageInstalls()) {
                versionModel.installApk()
            }
        }
        AppVersionDialog(
            uiState.showVersionDialog, uiState.lastestVersion!!, uiState.installState,
            {
                // With forceUpdate equal to 1, dismissing the dialog finishes the hosting activity
                // instead of closing the dialog. If the context is not an Activity, the safe cast
                // gives null and dismissal does nothing.
                if (uiState.lastestVersion?.forceUpdate == 1) {
                    (context as? Activity)?.finish()
                } else {
                    versionModel.closeDialog()
                }
            },
            { versionModel.downloadApk() },
            { _ ->
                if (!context.packageManager.canRequestPackageInstalls()) {
                    // Opens the system page for this package's install-unknown-apps permission.
                    // The launcher callback above then installs if the permission was granted.
                    launcher.launch(
                        Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:${context.packageName}")
                        )
                    )
                } else {
                    // The permission is already held, so the install starts straight away without
                    // a trip to settings.
                    versionModel.installApk()
                }
            }
        )
    }

}
