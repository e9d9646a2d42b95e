/*
 * Shows the signed-in user's login devices in one card and lets the user select and delete some of
 * them. UserDeviceScreen asks the shared view model to load the list on entry and observes
 * deviceList as lifecycle-aware state. It keeps edit mode and the selected device ids locally.
 * DeviceItem draws each row and reports selection toggles back through a callback. In edit mode a
 * bottom button checks the selection, then calls delUserDevices, whose completion lambda leaves
 * edit mode and reloads the device list and user info.
 */
package com.telravio.deepattract.ui.screen.setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.telravio.R
import com.telravio.deepattract.data.local.TokenHolder
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.data.model.UserDeviceVO
import com.telravio.deepattract.ui.component.FullButton
import com.telravio.deepattract.ui.component.DefCheckBox
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.ShadowCard
import com.telravio.deepattract.ui.component.TitleBar
import com.telravio.deepattract.util.noRippleClickable

/**
 * 登录设备管理界面
 */
@Composable
fun UserDeviceScreen() {
    val model = LocalUserViewModel.current
    // Keyed on Unit, the load runs once when the screen enters composition rather than on every
    // recomposition.
    LaunchedEffect(Unit) { model.listUserDevice() }
    val userInfo by model.userInfo.collectAsStateWithLifecycle()
    val deviceList by model.deviceList.collectAsStateWithLifecycle()
    GlobalState(model)

    // Edit mode survives configuration changes through rememberSaveable, but the selection list
    // uses plain remember, so it starts empty again after such a change.
    var isEditing by rememberSaveable { mutableStateOf(false) }
    // A snapshot state list makes each add or remove recompose the checkboxes and the count shown
    // on the delete button.
    val selectedDeviceIds = remember { mutableStateListOf<String>() }
    Scaffold(
        Modifier.fillMaxSize().background(Color(0xFFF8F9FE)),
        topBar = {
            TitleBar(
                "登录设备",
                {
                    Text(
                        text = if (isEditing) "退出编辑" else "编辑",
                        fontSize = 14.sp,
                        color = Color(0xFF8879FF),
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .noRippleClickable {
                                // Clearing before the toggle means both entering and leaving edit
                                // mode start with no selection, so ids picked in an earlier
                                // session never reach a later deletion.
                                selectedDeviceIds.clear()
                                isEditing = !isEditing
                            }
                            .align(Alignment.CenterEnd)
                    )
                }
            )
        },
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(16.dp).weight(1f).verticalScroll(rememberScrollState())
            ) {
                ShadowCard(Modifier.fillMaxWidth()) {
                    // A divider is drawn before every row except the first, so three devices get
                    // two dividers.
                    deviceList.forEachIndexed { index, vo ->
                        if (index > 0) {
                            HorizontalDivider(
                                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                                color = Color(0xFFF5F5F5)
                            )
                        }
                        // A row is the current device when its id equals TokenHolder.getDeviceId();
                        // that row shows the "当前设备" label.
                        val isCur = vo.deviceId == TokenHolder.getDeviceId()
                        // Selection is tracked by deviceId, so any rows sharing an id would select
                        // and deselect together.
                        val selected = selectedDeviceIds.contains(vo.deviceId)
                        DeviceItem(vo, isCur, isEditing, selected) {
                            if (it) selectedDeviceIds.add(vo.deviceId)
                            else selectedDeviceIds.remove(vo.deviceId)
                        }
                    }
                }
            }
            if (isEditing) {
                Spacer(Modifier.height(10.dp))
                FullButton(
                    {
                        // The empty-selection and current-device checks both return early, so
                        // delUserDevices is only reached with a non-empty list that excludes this
                        // device.
                        if (selectedDeviceIds.isEmpty()) {
                            model.alertMessage("请选择要删除的设备")
                            return@FullButton
                        }
                        if (selectedDeviceIds.contains(TokenHolder.getDeviceId())) {
                            model.alertMessage("不能删除当前使用设备")
                            return@FullButton
                        }
                        // The selection is not cleared here; it stays hidden while not editing and
                        // is cleared on the next edit toggle.
                        model.delUserDevices(selectedDeviceIds){
                            isEditing = false
                            model.listUserDevice()
                            model.refreshUserInfo()
                        }
                    },
                    Modifier.align(Alignment.CenterHorizontally),
                    text = "删除设备 (${selectedDeviceIds.size})"
                )
                Spacer(Modifier.height(25.dp))
            }
        }
    }
}

@Composable
fun DeviceItem(deviceInfo: UserDeviceVO, isCur: Boolean, editable: Boolean, selected : Boolean, checkChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .noRippleClickable {
                // Taps only matter in edit mode, and the row sends the inverse of its current
                // state, so an unselected row sends true and the parent adds its id.
                if (editable) checkChange(!selected)
            }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The checkbox takes the device icon's 35dp slot, so the text column does not shift when
        // edit mode changes.
        if (editable) {
            Box(modifier = Modifier.size(35.dp), contentAlignment = Alignment.Center) {
                // The checkbox only shows the selected flag passed in; toggling comes from the
                // row's click handler.
                DefCheckBox(selected, 16.dp, false)
            }
        } else {
            Image(
                painterResource(R.drawable.ic_user_device),
                contentDescription = "",
                modifier = Modifier.size(35.dp)
            )
        }

        Spacer(Modifier.width(12.dp))

        // The weighted column fills the remaining width, which pushes the current-device label to
        // the row's right edge.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = deviceInfo.deviceModel,
                fontSize = 14.sp,
                color = Color(0xFF252366),
                fontWeight = FontWeight.Bold,
                lineHeight = 14.sp,
                maxLines = 1
            )
            Text(text = "最后登录时间：${deviceInfo.lastestLoginTime}", fontSize = 12.sp, color = Color(0xFFA3A8C2), maxLines = 1)
        }
        // The label appears only on the row the caller matched to this device's id.
        if (isCur) {
            Text("当前设备", fontSize = 12.sp, color = Color(0xFF8879FF), maxLines = 1)
        }
    }
}
