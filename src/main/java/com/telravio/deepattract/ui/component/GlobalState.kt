/*
 * Connects a view model's base UI state to the toast manager supplied through composition. Alert
 * messages are shown and then cleared, the HTTP loading flag starts or ends the manager's loading
 * state, and one-time events are passed to the manager and then cleared. Clearing after handling
 * lets an equal value arriving later change the effect key again. Both overloads do the same work
 * for the two view model base types.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telravio.deepattract.data.local.LocalGlobalToastManager
import com.telravio.deepattract.ui.viewmodel.BaseAndroidViewModel
import com.telravio.deepattract.ui.viewmodel.BaseViewModel

/**
 * 全局状态处理
 * 1. 监听 ViewModel UI 状态变化
 * 2. 自动触发 Toast
 * 3. 全局管理 HTTP Loading
 * 4. 自动消费一次性 UI 事件
 */
@Composable
fun GlobalState(vm: BaseViewModel) {
    val manager = LocalGlobalToastManager.current
    // Collection pauses while the lifecycle is below STARTED, so updates made in the background
    // are read on resume.
    val state by vm.baseUiState.collectAsStateWithLifecycle()

    // 1. Toast 消息：有值就显示，显示完立刻清空
    LaunchedEffect(state.alertMessage) {
        state.alertMessage?.let { msg ->
            if (msg.isNotBlank()) {
                manager.show(msg)
                // Blank messages are not cleared and stay in state.
                vm.clearAlertMessage()
            }
        }
    }

    // 2. 全局 HTTP Loading
    DisposableEffect(state.httpLoading) {
        when (state.httpLoading) {
            true -> manager.startHttp()
            false -> manager.endHttp()
            null -> {}
        }
        // This runs both when httpLoading changes and when GlobalState leaves composition, so
        // endHttp also follows a false value.
        onDispose {
            manager.endHttp()
        }
    }

    // 3. 一次性事件：消费后清空
    LaunchedEffect(state.event) {
        state.event?.let { event ->
            manager.handleEvent(event)
            // Setting the event to null restarts this effect, which then does nothing.
            vm.clearEvent()
        }
    }
}

/**
 * Android BaseAndroidViewModel 重载
 * 逻辑完全一样，只是参数类型不同
 */
@Composable
fun GlobalState(vm: BaseAndroidViewModel) {
    // Same steps as the BaseViewModel overload.
    val manager = LocalGlobalToastManager.current
    val state by vm.baseUiState.collectAsStateWithLifecycle()

    LaunchedEffect(state.alertMessage) {
        state.alertMessage?.let { msg ->
            if (msg.isNotBlank()) {
                manager.show(msg)
                vm.clearAlertMessage()
            }
        }
    }

    DisposableEffect(state.httpLoading) {
        when (state.httpLoading) {
            true -> manager.startHttp()
            false -> manager.endHttp()
            null -> {}
        }
        onDispose {
            manager.endHttp()
        }
    }

    LaunchedEffect(state.event) {
        state.event?.let { event ->
            manager.handleEvent(event)
            vm.clearEvent()
        }
    }
}
