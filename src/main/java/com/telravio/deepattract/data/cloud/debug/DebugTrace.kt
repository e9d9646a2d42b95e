package com.telravio.deepattract.data.cloud.debug

import android.util.Log

/** Debug trace of the coach's turns in the log, tagged with the hypothesis that each entry checks. */
object DebugTrace {
    private const val TAG = "LoveCoachTrace"

    fun log(hypothesisId: String, location: String, message: String, data: Map<String, Any?> = emptyMap()) {
        Log.d(TAG, "[$hypothesisId] $location $message $data")
    }

    fun agentLog(hypothesisId: String, location: String, message: String, data: Map<String, Any?> = emptyMap()) =
        log(hypothesisId, location, message, data)
}
