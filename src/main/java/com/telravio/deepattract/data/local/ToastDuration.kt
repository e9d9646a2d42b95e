package com.telravio.deepattract.data.local

/**
 * Toast时长配置枚举
 *
 * 定义Toast显示的持续时间选项
 * @property millis 对应的毫秒数
 */
enum class ToastDuration(val millis: Long) {
    SHORT(2000),
    LONG(3500),
    /**
     * CUSTOM is still a fixed 3000 ms; ToastData stores no per-toast duration.
     */
    CUSTOM(3000)
}
