/*
 * Returns the reply text unchanged from both methods, whatever mode index is passed.
 */
package com.telravio.deepattract.data.cloud.orchestration

/**
 * 回复可读性格式化入口（当前不改写回复文本）。
 * */
internal object ReplyReadabilityFormatter {

    /**
     * 所有模式统一入口：不改写回复文本。
     */
    fun formatIfNeeded(reply: String, modeIndex: Int): String = reply

    fun format(reply: String): String = reply
}
