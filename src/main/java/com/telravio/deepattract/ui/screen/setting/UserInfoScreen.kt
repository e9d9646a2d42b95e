/*
 * Shows and edits the current user's account details. It collects userInfo from the shared user
 * ViewModel, keeps an editable copy in Compose state, and sends that whole copy to editUserInfo
 * only when the title bar's save text is tapped. Picking an avatar turns the first chosen Uri into
 * a file, uploads it through the ViewModel and writes the returned avatar attribute into the copy;
 * that attribute then drives the progress overlay. The row composables below each render one
 * labelled field and report changes through onChange lambdas, so every edit lands in the same
 * copy. If no user info is present, the screen pops the back stack instead of drawing anything.
 */
package com.telravio.deepattract.ui.screen.setting

import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.commandiron.wheel_picker_compose.core.WheelPickerDefaults
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.ui.component.BasicInput
import com.telravio.deepattract.ui.component.FullButton
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.component.MyWheelDatePicker
import com.telravio.deepattract.ui.component.NetworkImage
import com.telravio.deepattract.ui.component.ShadowCard
import com.telravio.deepattract.ui.component.TitleBar
import com.telravio.deepattract.ui.component.rememberImagePickerController
import com.telravio.deepattract.util.FileUtils
import com.telravio.deepattract.util.StrUtils
import com.telravio.deepattract.util.noRippleClickable
import com.telravio.deepattract.util.toDp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * Choices for the gender dropdown; the dropdown writes each entry's value (1 or 0) into the gender
 * field and shows the entry through its toString.
 */
val genderList = listOf(
    GenderData(1, "男"),
    GenderData(0, "女")
)

@Composable
fun UserInfoScreen() {
    val userViewModel = LocalUserViewModel.current
    val userInfo = userViewModel.userInfo.collectAsStateWithLifecycle()
    // A null userInfo means there is nothing to edit, so the screen schedules one popBackStack and
    // returns before any state below is created.
    val userInfoVal = userInfo.value ?: run {
        val navController = LocalNavHostController.current
        // Keyed on Unit, this runs once while this branch stays in composition, so recomposition
        // does not pop the stack again.
        LaunchedEffect(Unit) { navController.popBackStack() }
        return
    }

    // 编辑状态的用户信息
    var editUserInfoState = remember { mutableStateOf(userInfoVal.copy()) }
    // Whenever the ViewModel emits a user info that is not equal to the last one, the editable
    // copy is replaced, and unsaved edits are dropped; on the first composition this only repeats
    // the initial copy.
    LaunchedEffect(userInfoVal) {
        editUserInfoState.value = userInfoVal.copy()
    }

    // 图片类
    val selectedImageUri = remember { mutableStateOf<List<Uri>>(emptyList()) }
    // The picker callback only stores the chosen URIs; the upload itself is started by the effect
    // keyed on selectedImageUri.
    val imagePickerController = rememberImagePickerController(
        photoPermissionStatement = "Deep Attract希望获取您的摄像头权限，以便您拍摄照片用于上传您的头像") {
        selectedImageUri.value = it // 保存选中的图片 URI
    }

    // 弹框
    GlobalState(userViewModel)

    val context = LocalContext.current

    // 监听 selectedImageUri 的变化
    LaunchedEffect(selectedImageUri.value) {
        if (selectedImageUri.value.isNotEmpty()){
            // 将 Uri 转换为文件
            val file = FileUtils.uriToFile(context, selectedImageUri.value.first())!!
            // The callback replaces avatarAttr on the latest edit copy rather than the copy
            // captured here, so text edits made during the upload are kept.
            userViewModel.uploadAvatarAsync(file) {
                editUserInfoState.value = editUserInfoState.value.copy(avatarAttr = it)
            }
            // 清空 selectedImageUri
            selectedImageUri.value = emptyList()
        }
    }

    Scaffold (
        Modifier.fillMaxSize(),
        topBar = {
            TitleBar("账号信息", {
                Text("保存",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .noRippleClickable {
                            // The whole edit copy is submitted, including unchanged and read-only
                            // fields such as the phone number and VIP data.
                            userViewModel.editUserInfo(editUserInfoState.value)
                        },
                    color = Color(0xFF8879FF), fontSize = 16.sp)
            })
        }
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(it)
                .padding(16.dp)
        ) {
            // While an upload is running, the image model is null and a dimmed overlay with a
            // progress ring covers the avatar.
            val uploading = editUserInfoState.value.avatarAttr?.isUploading == true
            val showUri = if (!uploading)
                editUserInfoState.value.avatarAttr?.url else null
            // 头像选择按钮
            Box (Modifier
                .size(100.dp)
                .align(Alignment.CenterHorizontally)
                .background(Color.White, CircleShape)
                .noRippleClickable {
                    // Taps are ignored during an upload, so a second upload cannot start before
                    // the first finishes.
                    if (editUserInfoState.value.avatarAttr?.isUploading != true)
                        imagePickerController.showMenu()
                }
            ) {
                NetworkImage(
                    model =  showUri, contentDescription = "",contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(96.dp)
                        .clip(CircleShape)
                        .align(Alignment.Center)
                        .shadow(5.dp, CircleShape, true)
                )

                if (uploading){
                    Box(
                        Modifier
                            .size(96.dp)
                            .clip(CircleShape)
                            .align(Alignment.Center)
                            .background(Color(0x80000000)),
                        Alignment.Center,
                    ) {
                        // Progress is read through a lambda from the edit copy and falls back to 0
                        // when no progress value is set yet.
                        CircularProgressIndicator(
                            progress = {
                                editUserInfoState.value.avatarAttr?._uploadProgress ?: 0f
                            },
                            Modifier.size(40.dp),
                            color = Color(0xFF8879FF),
                            strokeWidth = 3.dp,
                        )
                    }
                }


                Image(
                    painter = painterResource(R.drawable.ic_camera), contentDescription = "",
                    Modifier
                        .size(32.dp)
                        .align(Alignment.BottomEnd),
                    contentScale = ContentScale.FillBounds
                )
            }

            Spacer(Modifier.height(7.dp))

            Text("上传我的头像", Modifier.align(Alignment.CenterHorizontally), color = Color(0xFF252366) ,fontSize = 14.sp, fontWeight = FontWeight.Bold)

            Spacer(Modifier.height(16.dp))

            UserInfoSubTitle("基础信息")

            ShadowCard {
                // The info value is read inside the card's content, so the card content recomposes
                // from the current edit copy.
                val info = editUserInfoState.value
                Column (Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    UserInfoInputRow("昵称", info.nickname, "请输入昵称", true, onChange = {
                        editUserInfoState.value = editUserInfoState.value.copy(nickname = it)
                    })
                    HorizontalDivider(Modifier.fillMaxWidth(), color = Color(0xFFF5F5F5))
                    // The selected GenderData's value is stored, and the displayed text comes back
                    // through getGenderLabel on the edit copy.
                    UserInfoDropRow("性别", info.getGenderLabel(), "请选择性别", true, genderList, onChange = {
                        editUserInfoState.value = editUserInfoState.value.copy(gender = it.value)
                    })
                    HorizontalDivider(Modifier.fillMaxWidth(), color = Color(0xFFF5F5F5))
                    // A null birthday is passed as empty text, which the date row shows as its
                    // placeholder and replaces with a fallback date in the picker.
                    UserInfoDateRow("出生日期", info.birthday ?: "", "请选择出生日期", true) {
                        editUserInfoState.value = editUserInfoState.value.copy(birthday = it)
                    }
                    HorizontalDivider(Modifier.fillMaxWidth(), color = Color(0xFFF5F5F5))
                    // This row is display only: it is disabled, has no placeholder, and its change
                    // handler does nothing.
                    UserInfoInputRow("手机号码", info.phoneNum, "", false, onChange = {})
                }
            }

            Spacer(Modifier.height(16.dp))

            UserInfoSubTitle("会员信息")

            ShadowCard {
                val info = editUserInfoState.value
                Column (Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    // Missing VIP name and end time are replaced by a fixed fallback text, not by
                    // an empty field.
                    UserInfoInputRow("VIP等级", info.vipName ?: "无", "", false, onChange = {})
                    HorizontalDivider(Modifier.fillMaxWidth(), color = Color(0xFFF5F5F5))
                    UserInfoInputRow("到期时间", info.vipEndTime ?: "无", "", false, onChange = {})
                }
            }


        }
    }
}

/**
 * Shows a labelled date that opens a wheel picker dialog when tapped. It reports the picked date
 * as yyyy-MM-dd text only when the confirm button is pressed. The enable flag decides only whether
 * the placeholder is shown; tapping opens the dialog either way.
 */
@Composable
fun UserInfoDateRow(
    label: String, value: String, placeholderText: String, enable: Boolean, onChange: (String) -> Unit
) {
    var show by remember { mutableStateOf(false) }
    Row(
        Modifier
            .fillMaxWidth()
            .height(53.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            label,
            color = Color(0xFF252366),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )

        // The value is shown if it is non-blank. Otherwise the placeholder is shown, but only when
        // enable is true. Grey text marks the empty case.
        Text(
            StrUtils.toStringOrDef(value, if (enable) placeholderText else ""),
            Modifier
                .weight(1f)
                .noRippleClickable {
                    show = true
                },
            textAlign = TextAlign.End,
            color = if (StrUtils.toStringOrDef(value).isNotBlank())
                Color(0xFF252366) else Color(0xFFACAEB7),
            fontSize = 14.sp
        )

    }

    // Text that is not in yyyy-MM-dd form, including an empty birthday, makes parse throw, so the
    // picker starts twenty years before today.
    val initDate = try {
        LocalDate.parse(value, DateTimeFormatter.ofPattern("yyyy-MM-dd")) } catch (e: Exception) {
        LocalDate.now().plus(-20, ChronoUnit.YEARS) }
    // The window's container width is in pixels; it is converted with toDp so the picker can span
    // the screen width.
    val screenWidth = LocalWindowInfo.current.containerSize.width.toFloat().toDp()

    if (show){
        // Because this remember sits inside if (show), the picked date is dropped when the dialog
        // closes. Reopening starts again from initDate, so a cancelled pick is not kept.
        val date = remember { mutableStateOf(initDate) }
        Dialog({show = false}) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .padding(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                MyWheelDatePicker(
                    startDate = date.value,
                    size = DpSize(screenWidth, 150.dp),
                    rowCount = 5,
                    style = MaterialTheme.typography.titleSmall.copy(textAlign = TextAlign.Center),
                    textColor = Color(0xFF252366),
                    selectorProperties = WheelPickerDefaults.selectorProperties(
                        enabled = true,
                        shape = RoundedCornerShape(0.dp),
                        color = Color(0xFFF1FAEE).copy(alpha = 0.2f),
                        border = BorderStroke(1.dp, Color(0xFF8879FF))
                    ),
                ) { snappedDate ->
                    date.value = snappedDate.snappedLocalDate
                    // This expression is the last one in the lambda and so becomes its result; the
                    // snapped date has already been stored above.
                    snappedDate.snappedIndex
                }

                Spacer(Modifier.height(14.dp))

                Row (verticalAlignment = Alignment.Top) {
                    FullButton({
                        show = false
                    }, width = 132.dp, height = 36.dp, text = "取消")
                    Spacer(Modifier.width(8.dp))
                    MainButton({
                        // The same yyyy-MM-dd pattern used for parsing formats the result, so a
                        // confirmed date parses back to the same day the next time the dialog
                        // opens.
                        onChange(date.value.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")))
                        show = false
                    }, width = 132.dp, height = 36.dp, text = "确定")
                }

            }
        }
    }
}

/**
 * Shows a labelled value with a dropdown of items. Choosing an item calls onChange with it and
 * closes the menu. The shown text comes from the caller's value, not from the chosen item, so the
 * caller must update value for the choice to appear.
 */
@Composable
fun <T> UserInfoDropRow(
    label: String, value: String, placeholderText: String, enable: Boolean = false,
    items: List<T>, onChange: (T) -> Unit) {
    // The open state is owned here, not by ExposedDropdownMenuBox, because its onExpandedChange is
    // left empty. Only the two click handlers and onDismissRequest change it.
    var show by remember { mutableStateOf(false) }
    Row(
        Modifier
            .fillMaxWidth()
            .height(53.dp)
            .noRippleClickable {
                // The whole row toggles the menu, so taps on the label also open or close it, not
                // only taps on the value.
                show = !show
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            label,
            color = Color(0xFF252366),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )

        Spacer(Modifier.weight(1f))

        ExposedDropdownMenuBox(
            expanded = show,
            onExpandedChange = {}
        ) {
            Row(
                Modifier
                    .noRippleClickable {
                        show = !show
                    }
                    .menuAnchor(MenuAnchorType.PrimaryNotEditable),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The widthIn minimum keeps a short or empty value from collapsing the anchor. The
                // colour follows the same blank check as the date row.
                Text(
                    StrUtils.toStringOrDef(value, if (enable) placeholderText else ""),
                    modifier = Modifier.widthIn(50.dp),
                    textAlign = TextAlign.End,
                    color = if (StrUtils.toStringOrDef(value).isNotBlank())
                        Color(0xFF252366) else Color(0xFFACAEB7),
                    fontSize = 14.sp
                )

                Icon(
                    if (show) Icons.Default.KeyboardArrowUp else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    "",
                    Modifier
                        .size(20.dp)
                        .padding(5.dp),
                    tint = Color(0xFFACAEB7)
                )
            }


            ExposedDropdownMenu(
                expanded = show,
                onDismissRequest = { show = false },
                shape = RoundedCornerShape(8.dp),
                containerColor = Color.White,
                shadowElevation = 5.dp
            ) {
                // Each item is labelled with its toString and centred. Selecting one reports it
                // and closes the menu in the same click.
                items.forEach { item ->
                    DropdownMenuItem({
                        Text(item.toString(), Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
                    }, onClick = {
                        onChange(item)
                        show = false
                    })
                }
            }
        }
    }
}

/**
 * Shows a labelled single-line text field that takes the remaining width and forwards every edit
 * to onChange. When enable is false the placeholder is cleared, so an empty disabled field shows
 * nothing.
 */
@Composable
fun UserInfoInputRow(
    label: String, value: String, placeholderText: String, enable: Boolean = false,
    onChange: (String) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(53.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            label,
            color = Color(0xFF252366),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.width(8.dp))
        BasicInput(Modifier.weight(1f),
            placeholderText = if (enable) placeholderText else "",
            value = value, enable = enable, textAlign = TextAlign.End) {
            onChange(it)
        }
    }
}

/**
 * Written as a ColumnScope extension so it can align itself to the start of the parent Column, and
 * it can only be called inside a Column.
 */
@Composable
fun ColumnScope.UserInfoSubTitle(text: String) {
    Text(
        text,
        Modifier.align(Alignment.Start),
        color = Color(0xFF848BAB),
        fontSize = 14.sp
    )
}
