package com.telravio.deepattract.ui.viewmodel

enum class PreLoginState {
    IDLE,           // 初始状态
    IN_PROGRESS,    // 登录中
    SUCCESS,        // 登录成功
    FAILED          // 登录失败
}
