/*
 * Sets the caller's MutableState flag to true, so any composable reading it recomposes; repeated
 * calls leave it true.
 */
package com.telravio.deepattract.ui.screen.setting

import androidx.compose.runtime.MutableState

/**
 * 标记清除账号弹窗显示
 */
fun markClearAccountShow(clearAccountShow: MutableState<Boolean>) {
    clearAccountShow.value = true
}
