/*
 * Turns an exception into a user-facing message by matching its lowercased message text.
 */
package com.telravio.deepattract.lovecoach.orchestration

object BffErrorMapper {
    fun format(e: Exception): String {
        val msg = e.message?.lowercase().orEmpty()
        return when {
            // Timeout is checked first, so a message that has both timeout and connection wording
            // gets the timeout hint.
            msg.contains("timeout") ->
                "（连接 LoveCoach 超时：请确认电脑已运行 scripts/start_bff.bat，且手机/模拟器能访问 https://app.example:443/v2/prod-api/）"
            msg.contains("failed to connect") ||
                msg.contains("connection refused") ||
                msg.contains("unable to resolve host") ->
                "（无法连接 LoveCoach BFF：请确认 lovecoach.host 指向 backendadmin 网关并已重新打包）"
            else ->
                "（LoveCoach BFF 异常：${e.message ?: e.javaClass.simpleName}）"
        }
    }
}
