/*
 * Re-sends an existing session through createSession with the given mode as its type, keeping its
 * id, API title and current archive id; a session without an archive sends a null archive id.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.ChatSession
import com.telravio.deepattract.data.model.CreateSession
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun ChatViewModel.requestSessionModeUpdate(
    curChat: ChatSession,
    model: ChatViewModel,
    mode: Int
): ApiResult<ChatSession> {
    val apiService = RetrofitClient.apiService
    return apiService.createSession(
        CreateSession(
            sessionId = curChat.id,
            title = model.sessionTitleForApi(curChat),
            type = mode,
            archiveId = curChat.archive?.archiveId
        )
    )
}
