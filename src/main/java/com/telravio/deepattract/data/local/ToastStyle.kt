package com.telravio.deepattract.data.local

/**
 * Toast样式枚举
 *
 * 定义Toast的视觉样式类型
 */
enum class ToastStyle {
    /**
     * show() uses DEFAULT when no style is passed.
     */
    DEFAULT,   // 默认样式
    INFO,      // 信息样式
    SUCCESS,   // 成功样式
    WARNING,   // 警告样式
    ERROR      // 错误样式
}
