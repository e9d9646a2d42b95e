/*
 * Holds UI-wide transient state as Compose state and one flow: the current toast, an image
 * preview, a loading flag and an integer event. Callers fill each slot through its show, start or
 * handle method, and the observing UI clears it afterwards. Each slot holds a single value, so a
 * new toast or preview replaces the previous one.
 */
package com.telravio.deepattract.data.local

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.util.UUID

/**
 * 全局Toast管理器类
 *
 * 用于管理应用内的全局Toast提示显示，支持多种样式和位置
 */
class GlobalToastManager {
    // 当前显示的Toast数据
    private val _toastState = mutableStateOf<ToastData?>(null)
    val toastState: State<ToastData?> = _toastState
    /**
     * A plain flag, not a counter: startHttp and endHttp just set it, whatever other requests are
     * still in flight.
     */
    val _httpCountState: MutableState<Boolean> = mutableStateOf<Boolean>(false)

    private val _imagePreviewState = mutableStateOf<ImagePreviewData?>(null)
    val imagePreviewState: State<ImagePreviewData?> = _imagePreviewState

    private val _event = MutableStateFlow<Int?>(null)
    val eventState: StateFlow<Int?> = _event.asStateFlow()

    /**
     * 标记 HTTP 加载开始
     */
    fun startHttp() {
        _httpCountState.value = true
    }

    /**
     * 标记 HTTP 加载结束
     */
    fun endHttp() {
        _httpCountState.value = false
    }

    fun show(
        message: String,
        duration: ToastDuration = ToastDuration.SHORT,
        position: ToastPosition = ToastPosition.BOTTOM,
        style: ToastStyle = ToastStyle.DEFAULT
    ) {
        // A fresh UUID makes two toasts with equal text unequal values, so showing the same
        // message twice still changes the state.
        _toastState.value = ToastData(
            message = message,
            duration = duration,
            position = position,
            uuid = UUID.randomUUID().toString(), // 用于唯一标识
            style = style
        )
    }

    /**
     * 清除当前Toast
     *
     * @param toastData 要清除的Toast数据，如果为null则清除当前显示的Toast
     */
    fun clear(toastData: ToastData? = null) {
        // When a toast is given, the state is cleared only if that toast is still current, so a
        // late dismissal of an old toast cannot wipe a newer one.
        if (toastData == null || toastData == _toastState.value) {
            _toastState.value = null
        }
    }

    fun handleEvent(state: Int?) {
        _event.update { state }
    }

    /**
     * 清除当前事件状态
     * 将事件状态重置为null，表示无事件处理
     */
    fun clearEvent() {
        _event.update { null }
    }

    /** 显示图片预览 */
    fun showImagePreview(imageUrls: List<String>, initialIndex: Int = 0) {
        _imagePreviewState.value = ImagePreviewData(
            imageUrls = imageUrls,
            initialIndex = initialIndex,
        )
    }

    /** 关闭图片预览 */
    fun clearImagePreview() {
        _imagePreviewState.value = null
    }

    /**
     * Toast显示时的内部回调
     */
    internal fun onToastShown() {
    }

    /**
     * Toast消失时的内部回调
     */
    internal fun onToastDismissed() {
    }
}
