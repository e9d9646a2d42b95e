package com.telravio.deepattract.data.local

/**
 * Toast数据类
 *
 * 用于封装Toast提示的所有属性信息
 * @property message Toast显示的提示消息内容
 * @property duration Toast显示的时长配置
 * @property position Toast显示的位置配置
 * @property uuid 唯一标识符
 * @property style Toast的样式配置
 */
data class ToastData(
    val message: String,
    val duration: ToastDuration,
    val position: ToastPosition,
    val uuid: String,
    val style: ToastStyle
)
