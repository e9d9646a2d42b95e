/*
 * Vertical screen position a toast is anchored to.
 */
package com.telravio.deepattract.data.local

/**
 * Toast位置枚举
 *
 * 定义Toast在屏幕上的显示位置
 */
enum class ToastPosition {
    TOP, CENTER, BOTTOM
}
