/*
 * Sends a finished turn to the cloud sync: the user's text, images and message type, plus the
 * assistant reply reformatted for the session's chat type.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.cloud.model.TurnResult
import com.telravio.deepattract.data.cloud.network.ProdApiMessageSync
import com.telravio.deepattract.data.cloud.orchestration.ReplyReadabilityFormatter

/**
 * 整理展示文本后写回云端；失败时静默。
 */
internal suspend fun ChatViewModel.syncTurnAfterReply(controller: ChatViewModel.LoveCoachMsgController, result: TurnResult) {
    // Formatting runs inside the try as well, so an exception from either step is dropped and
    // nothing is retried.
    try {
        ProdApiMessageSync.syncTurn(
            sessionId = controller.sessionId,
            userText = controller.userMessageText,
            userImages = controller.userImages,
            msgType = controller.userMsgType,
            assistantReply = ReplyReadabilityFormatter.formatIfNeeded(result.reply, controller.chatSession.type),
            chatMode = controller.chatSession.type
        )
    } catch (_: Exception) {
        // 同步失败时忽略。
    }
}
