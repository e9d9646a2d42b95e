package com.telravio.deepattract.data.cloud.orchestration

// 单次视频推送观看会话（内存，不持久化）

data class PushVideoWatchSession(
    val videoId: String,
    val videoDurationSec: Float,
    val pushSessionId: String,
    val startedAtMs: Long = System.currentTimeMillis(),
)
