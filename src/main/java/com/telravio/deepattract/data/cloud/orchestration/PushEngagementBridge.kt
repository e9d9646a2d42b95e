/*
 * Holds one active watch session in a volatile field; beginWatch replaces it, and endWatch returns
 * it and clears it.
 */
package com.telravio.deepattract.data.cloud.orchestration

/**
 * 当前活跃的推送课视频观看会话。
 */
object PushEngagementBridge {
    @Volatile
    var activeWatch: PushVideoWatchSession? = null

    fun beginWatch(session: PushVideoWatchSession) {
        activeWatch = session
    }

    fun endWatch(): PushVideoWatchSession? {
        val session = activeWatch
        activeWatch = null
        return session
    }
}
