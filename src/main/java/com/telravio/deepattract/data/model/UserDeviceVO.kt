package com.telravio.deepattract.data.model

data class UserDeviceVO(
    val deviceId: String,       // 设备标识
    val devicePlat: String,     // 设备平台
    val deviceModel: String,    // 设备型号
    val deviceVersion: String,
    val userId: Long,           // 用户 ID
    val lastestLoginTime: String // 最近登录时间
)
