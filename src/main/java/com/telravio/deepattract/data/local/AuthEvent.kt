/*
 * Events that signal an expired login, and reset that signal once handled.
 */
package com.telravio.deepattract.data.local

sealed class AuthEvent {
    data object TokenExpired : AuthEvent() // 认证过期
    data object Consumed : AuthEvent()    // 事件已消费，用于重置状态
}
