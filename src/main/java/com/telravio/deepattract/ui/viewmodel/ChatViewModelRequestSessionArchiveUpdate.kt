/*
 * Re-sends an existing session through createSession, keeping its id and type, building the title
 * with sessionTitleForApi, and taking the archive id from the given ArchiveVO; the server's
 * session comes back as an ApiResult.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ApiResult
import com.telravio.deepattract.data.model.ArchiveVO
import com.telravio.deepattract.data.model.ChatSession
import com.telravio.deepattract.data.model.CreateSession
import com.telravio.deepattract.data.network.RetrofitClient

suspend fun ChatViewModel.requestSessionArchiveUpdate(
    chatSession: ChatSession,
    model: ChatViewModel,
    archiveVO: ArchiveVO
): ApiResult<ChatSession> {
    val apiService = RetrofitClient.apiService
    return apiService.createSession(
        CreateSession(
            sessionId = chatSession.id,
            title = model.sessionTitleForApi(chatSession),
            type = chatSession.type,
            archiveId = archiveVO.archiveId
        )
    )
}
