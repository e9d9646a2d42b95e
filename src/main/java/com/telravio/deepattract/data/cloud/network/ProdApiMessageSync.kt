/*
 * Saves one user and assistant exchange to a server-side session and returns the server's result.
 * syncTurn switches to the IO dispatcher and builds the save request, with PushRequestMapper
 * turning the chat mode into the server's type string. It then logs the request, calls the API and
 * logs success or failure from the result. On an exception it logs the error and rethrows it, so
 * the caller still sees it.
 */
package com.telravio.deepattract.data.cloud.network

import com.telravio.deepattract.data.cloud.debug.DebugTrace
import com.telravio.deepattract.data.cloud.orchestration.PushRequestMapper
import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.ChatImage
import com.telravio.deepattract.data.model.SaveChatTurnRequest
import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 同步一轮对话到 prod-api 会话. */
object ProdApiMessageSync {
    suspend fun syncTurn(
        sessionId: Long,
        userText: String?,
        userImages: List<ChatImage>,
        msgType: String,
        assistantReply: String,
        chatMode: Int,
    ): ApiResult<*> = withContext(Dispatchers.IO) {
        val request = SaveChatTurnRequest(
            sessionId = sessionId,
            msg = userText,
            assistantMsg = assistantReply,
            images = userImages,
            msgType = msgType,
            type = PushRequestMapper.mapProdApiModeStr(chatMode),
        )
        // Only the text lengths are logged, never the content, and a null userText counts as
        // length 0.
        DebugTrace.log(
            "H8", "ProdApiMessageSync.syncTurn", "prod_api_sync_request",
            mapOf(
                "sessionId" to sessionId,
                "userLen" to (userText?.length ?: 0),
                "assistantLen" to assistantReply.length,
                "mode" to chatMode,
                "type" to request.type,
            ),
        )
        try {
            val result = RetrofitClient.apiService.saveChatTurn(request)
            DebugTrace.log(
                "H8", "ProdApiMessageSync.syncTurn",
                if (result.isSuccess) "prod_api_sync_ok" else "prod_api_sync_fail",
                mapOf(
                    "sessionId" to sessionId,
                    "code" to result.code,
                    "msg" to (result.msg ?: ""),
                ),
            )
            // A result that is not isSuccess is still returned rather than thrown, so callers must
            // check it themselves.
            result
        } catch (e: Exception) {
            DebugTrace.log(
                "H8", "ProdApiMessageSync.syncTurn", "prod_api_sync_error",
                mapOf("sessionId" to sessionId, "error" to (e.message ?: e.javaClass.simpleName)),
            )
            throw e
        }
    }
}
