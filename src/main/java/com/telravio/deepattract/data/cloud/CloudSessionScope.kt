package com.telravio.deepattract.data.cloud

import com.telravio.deepattract.data.model.ChatSession

/**
 * The keys under which a chat session's coaching state is kept: the coach's profile and target follow the
 * girl's archive when the session has one, so that sessions about the same girl share them; push counters
 * are per session.
 */
object CloudSessionScope {
    fun targetId(session: ChatSession): String =
        session.archiveId?.let { "archive_$it" } ?: "session_${session.id}"

    fun profileScope(session: ChatSession): String = "${CloudUserIdResolver.resolve()}:${targetId(session)}"

    fun pushSessionId(session: ChatSession): String = "${session.id}"
}
