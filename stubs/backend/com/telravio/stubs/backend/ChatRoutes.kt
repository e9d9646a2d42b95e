/*
 * The backend stand-in (see Backend.kt): chat sessions and their messages, the coach's streamed turn (no LLM
 * can be had: the reply is composed from the user's message, images and transcript), coach media, and the
 * push service that picks the server's own courses for a turn.
 */
package com.telravio.stubs.backend

import com.google.gson.JsonObject

fun Backend.chatRoutes() {
    route("POST", "business/session/createSession") { c ->
        val user = user(c)
        val body = c.obj()
        val archiveId = body.get("archiveId")?.takeIf { !it.isJsonNull }?.asLong
        if (archiveId != null && store.archives[archiveId]?.get("userId") != user.id) throw ApiError(500, "档案不存在")
        val id = body.get("sessionId")?.takeIf { !it.isJsonNull }?.asLong
        val session = if (id == null) {
            Session(nextId(), user.id, body.get("title")?.asString.orEmpty().ifBlank { "新对话" }, body.get("type")?.takeIf { !it.isJsonNull }?.asInt ?: 0, archiveId)
                .also { store.sessions[it.id] = it }
        } else {
            ownSession(user, id).apply {
                body.get("title")?.asString?.takeIf { it.isNotBlank() }?.let { title = it }
                body.get("type")?.takeIf { !it.isJsonNull }?.asInt?.let { type = it }
                this.archiveId = archiveId
            }
        }
        sessionJson(session)
    }
    route("GET", "business/session/listUserSession") { c ->
        val user = user(c)
        store.sessions.values.filter { it.userId == user.id }.sortedByDescending { it.time }
            .take(c.q("pageSize")?.toIntOrNull() ?: 50).map { sessionJson(it) }
    }
    route("GET", "business/session/listSessionMessages/{id}") { c ->
        ownSession(user(c), c.pathLong("id")).messages.map {
            mapOf("id" to it.id, "content" to it.content, "msg_type" to it.msgType, "role" to it.role, "images" to it.images)
        }
    }
    route("POST", "business/session/saveChatTurn") { c ->
        val user = user(c)
        val body = c.obj()
        val session = ownSession(user, body.get("sessionId").asLong)
        val images = body.getAsJsonArray("images")?.map { gson.fromJson(it, Map::class.java) }.orEmpty()
        val msgType = body.get("msg_type")?.asString ?: "txt"
        session.messages += Message(nextId(), "user", body.get("msg")?.takeIf { !it.isJsonNull }?.asString.orEmpty(), msgType, images)
        session.messages += Message(nextId(), "assistant", body.get("assistant_msg")?.asString.orEmpty(), "txt", emptyList())
        session.time = now()
        null
    }
    route("POST", "business/session/delLastAIMsg") { c ->
        val user = user(c)
        val body = c.obj()
        val session = ownSession(user, body.get("sessionId").asLong)
        // The last turn goes: its AI reply, and with num = 2 the question before it too.
        if (session.messages.lastOrNull()?.role != "assistant") throw ApiError(500, "最后一条不是AI回复")
        repeat(minOf(body.get("num")?.asInt ?: 1, session.messages.size)) { session.messages.removeAt(session.messages.size - 1) }
        null
    }
    route("POST", "business/session/delSession") { c ->
        val user = user(c)
        c.longList().forEach { id -> if (store.sessions[id]?.userId == user.id) store.sessions.remove(id) }
        null
    }

    route("POST", "v1/media/upload") { c ->
        val part = c.parts().firstOrNull { it.name == "file" } ?: throw ApiError(400, "缺少文件")
        val file = StoredFile(nextId(), part.fileName ?: "image", part.contentType ?: "image/jpeg", "chat_media", part.bytes, 0)
        val mediaId = "m${file.id}"
        store.media[mediaId] = file
        Reply.Bare(mapOf("media_id" to mediaId, "mime" to file.mime, "url" to "/v1/media/$mediaId"))
    }
    route("GET", "v1/media/{id}") { c ->
        val file = store.media[c.path("id")] ?: throw ApiError(404, "media not found")
        Reply.Raw(file.mime, file.bytes)
    }
    route("GET", "health") { _ -> Reply.Bare(mapOf("status" to "ok", "sessions" to store.sessions.size)) }

    route("POST", "v1/chat/turn/stream", streamed = true) { c -> streamTurn(c) }

    route("POST", "api/v1/push") { c -> Reply.Bare(push(c.obj())) }
    route("POST", "api/v1/engagement") { c ->
        val body = c.obj()
        val watched = body.get("watch_duration_sec")?.asFloat ?: 0f
        val length = (body.get("video_duration_sec")?.asFloat ?: 60f).coerceAtLeast(1f)
        val (feedback, reason) = when (val event = body.get("event")?.asString.orEmpty()) {
            "click" -> "positive" to "用户点击了推荐"
            "watch_end" -> if (watched / length >= 0.5f) "positive" to "观看超过一半" else "negative" to "观看不足一半"
            "" -> throw ApiError(400, "event is required")
            else -> "neutral" to "事件 $event 已记录"
        }
        store.engagements += mapOf("video_id" to body.get("video_id")?.asString, "event" to body.get("event").asString,
            "session_id" to body.get("session_id")?.takeIf { !it.isJsonNull }?.asString, "feedback" to feedback)
        Reply.Bare(mapOf("accepted" to true, "classified_feedback" to feedback, "reason" to reason))
    }
}

private fun Backend.ownSession(user: User, id: Long): Session =
    store.sessions[id]?.takeIf { it.userId == user.id } ?: throw ApiError(500, "会话不存在")

private fun Backend.sessionJson(s: Session): Map<String, Any?> = mapOf(
    "id" to s.id, "userId" to s.userId, "archiveId" to s.archiveId, "title" to s.title, "time" to s.time, "status" to 0, "type" to s.type,
    "archive" to s.archiveId?.let { store.archives[it] }?.let { archiveJson(it, loadLast = false, loadList = false) },
    "timeFormat" to if (s.time.take(10) == now().take(10)) "今天 " + s.time.substring(11, 16) else s.time.substring(5, 16),
)

/** Topic words that the coach recognises in a turn, with the kind of help each one asks for. */
private val topics = listOf("约会" to "video", "聊天" to "video", "表白" to "video", "好感" to "video", "冷淡" to "video", "回复" to "video",
    "吵架" to "video", "课程" to "video", "视频" to "video", "导师" to "advisor", "真人" to "advisor", "咨询" to "advisor")

private fun Backend.streamTurn(c: Call): Reply {
    val body = c.obj()
    val message = body.get("message")?.asString.orEmpty().trim()
    val mediaIds = body.getAsJsonArray("media_ids")?.map { it.asString }.orEmpty()
    val mode = body.get("mode")?.takeIf { !it.isJsonNull }?.asString ?: "auto"
    val transcript = body.get("recent_transcript")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
    val exchange = c.exchange
    exchange.responseHeaders.set("Content-Type", "text/event-stream; charset=utf-8")
    exchange.responseHeaders.set("Cache-Control", "no-cache")
    exchange.sendResponseHeaders(200, 0)
    exchange.responseBody.use { out ->
        fun event(name: String, data: Any) {
            out.write("event: $name\ndata: ${gson.toJson(data)}\n\n".toByteArray())
            out.flush()
            Thread.sleep(30)
        }
        event("started", emptyMap<String, Any>())
        val unknown = mediaIds.filter { it !in synchronized(lock) { store.media.keys } }
        if (message.isEmpty() && mediaIds.isEmpty() || unknown.isNotEmpty()) {
            event("error", mapOf("code" to "bad_request", "message" to if (unknown.isEmpty()) "消息不能为空" else "图片不存在：${unknown.joinToString()}"))
            return Reply.Streamed
        }
        val found = topics.filter { message.contains(it.first) }
        val topic = found.firstOrNull()?.first
        val quoted = message.take(20) + if (message.length > 20) "…" else ""
        val turns = transcript.lines().count { it.isNotBlank() }
        val thought = buildString {
            append(if (message.isEmpty()) "你发来了截图。" else "你说的是「$quoted」。")
            if (mediaIds.isNotEmpty()) append("我先看你附上的${mediaIds.size}张截图里她的用词和回复节奏。")
            if (turns > 0) append("结合前面${turns}轮的聊天，")
            append(if (topic != null) "这次的重点是「$topic」。" else "先弄清你现在最想解决的问题。")
        }
        thought.chunked(12).forEach { event("thought_chunk", mapOf("text" to it)) }
        val reply = when (mode) {
            "proxy_chat" -> buildString {
                append("可以这样回她：\n\n")
                append("RS: ").append(if (topic != null) "说到$topic，我还挺想听听你的想法的～" else "哈哈，你这么说我有点好奇了，展开讲讲？").append("\n\n")
                append("RS: ").append(if (mediaIds.isNotEmpty()) "看你发的这些，感觉你最近挺忙的，周末要不要一起放松一下？" else "那我们找个时间边吃边聊？")
            }
            else -> buildString {
                append(if (message.isEmpty()) "我看了你发的${mediaIds.size}张截图。" else "关于「$quoted」，")
                append(if (topic != null) "这是「$topic」类的问题。" else "我们一步步来。")
                append("\n\n1. 先回应她的情绪，再表达你的想法；\n2. 少用连续追问，给她留出回应的空间；")
                if (turns > 0) append("\n3. 延续前面聊过的话题，让她感到被记住。")
            }
        }
        val suggestions = listOf(
            if (topic != null) "${topic}时最容易犯什么错？" else "我该怎么开场？",
            "帮我写一条回复",
            if (mediaIds.isNotEmpty()) "她这样回复是什么意思？" else "怎么判断她的态度？",
        )
        (reply + "\n---SUGGESTIONS\n" + suggestions.joinToString("\n")).chunked(16).forEach { event("chunk", mapOf("text" to it)) }
        val need = when {
            found.any { it.second == "advisor" } -> "advisor"
            topic != null -> "video"
            else -> "none"
        }
        event("done", mapOf(
            "reply" to reply, "follow_up_suggestions" to suggestions, "mode" to mode, "thought" to thought, "thought_chain" to listOf(thought),
            "meta" to mapOf(
                "target_id" to body.get("target_id")?.takeIf { !it.isJsonNull }?.asString, "risk_alert" to false,
                "conversation_state" to when { turns == 0 -> "INIT"; turns < 4 -> "GATHERING"; else -> "DEEPENING" },
                "info_score" to minOf(100, turns * 10 + mediaIds.size * 15), "mood" to emptyMap<String, Any>(),
                "profile_patch" to emptyMap<String, Any>(), "profile_version" to (body.get("profile_version")?.asInt ?: 0),
                "push_intent" to mapOf("primary_topic" to topic, "intent_query" to message, "exclude_topics" to emptyList<String>(),
                    "is_meta_request" to false, "content_need" to need, "confidence" to if (topic != null) 0.8 else 0.2),
                "push_urge_scores" to mapOf("video" to if (need == "video") 0.8 else 0.2, "advisor" to if (need == "advisor") 0.9 else 0.1),
            ),
        ))
    }
    return Reply.Streamed
}

/** Character pairs of a text, the unit that Chinese titles are compared in. */
private fun bigrams(text: String): Set<String> = text.windowed(2).filter { it.none(Char::isWhitespace) }.toSet()

private fun Backend.push(body: JsonObject): Map<String, Any?> {
    val context = body.get("context")?.asString.orEmpty()
    val intent = body.get("push_intent")?.takeIf { it.isJsonObject }?.asJsonObject
    val query = listOfNotNull(context, intent?.get("primary_topic")?.takeIf { !it.isJsonNull }?.asString, intent?.get("intent_query")?.takeIf { !it.isJsonNull }?.asString).joinToString(" ")
    val trigger = body.get("trigger_mode")?.asString ?: "auto"
    val urge = body.get("urge")?.asFloat ?: 0.7f
    val sessionId = body.get("session_id")?.takeIf { !it.isJsonNull }?.asString ?: ""
    val count = (store.pushCounts[sessionId] ?: 0) + 1
    store.pushCounts[sessionId] = count
    val words = bigrams(query)
    val scored = store.courses.map { course ->
        val own = bigrams(course.title + course.descr)
        course to if (own.isEmpty()) 0f else (own intersect words).size.toFloat() / own.size
    }.filter { it.second > 0f }.sortedByDescending { it.second }.take(2)
    val candidates = scored.map { (course, similarity) ->
        mapOf("video_id" to course.id.toString(), "type" to "video", "similarity" to similarity, "prob_base" to similarity * urge,
            "title" to course.title, "cover_url" to store.files[course.cover]?.let { store.attachment(it)["url"] }, "duration_sec" to course.videoLen,
            "vod_video_id" to "vid-${course.id}")
    }
    val advisor = body.get("resource_type")?.asString == "advisor"
    val events = if (advisor) {
        listOf(mapOf("type" to "advisor_push", "data" to mapOf("title" to "真人恋爱导师一对一", "subtitle" to "针对你的情况给出具体方案",
            "link" to "ConsultScreen", "trigger" to trigger)))
    } else {
        candidates.map { c ->
            mapOf("type" to "video_push", "data" to mapOf("video_id" to c["video_id"], "title" to c["title"], "cover_url" to c["cover_url"],
                "duration_sec" to c["duration_sec"], "trigger" to trigger,
                "acceptance" to minOf(1f, (c["similarity"] as Float) * 0.5f + urge * 0.5f), "vod_video_id" to c["vod_video_id"]))
        }
    }
    return mapOf("candidates" to candidates, "advisor_suggestion" to advisor, "generated_at" to now(),
        "decision_config" to mapOf("cooldown_ms" to 90000, "auto_push_min_session_msgs" to 2, "a_threshold_1" to 0.75, "a_threshold_2" to 0.88,
            "advisor_push_cooldown_ms" to 300000, "advisor_session_push_cap" to 3),
        "push_events" to events,
        "state_summary" to mapOf("urge" to urge, "session_msg_count" to count, "feedbacks" to store.engagements.count { it["session_id"] == sessionId }))
}
