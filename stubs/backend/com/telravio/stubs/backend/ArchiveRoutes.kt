/*
 * The backend stand-in (see Backend.kt): girls' archives, the analysis of an archive and its chat
 * screenshots, and the LoveUp cards (self-improvement "SIC" and relationship "RC"), which are computed from
 * what was submitted a few seconds after they are asked for.
 */
package com.telravio.stubs.backend

import com.google.gson.JsonObject

private val archiveFields = listOf("name", "ageRange", "profession", "relationStatus", "knowDuration", "knowStyle", "otherKnowStyle", "meet",
    "currentQuestion", "customQuestion")

fun Backend.archiveRoutes() {
    route("GET", "business/archive/listRecommendedAvatar") { _ -> store.recommendedAvatars.map { store.attachment(store.files.getValue(it)) } }
    route("POST", "business/archive/add") { c ->
        val user = user(c)
        val archive = mutableMapOf<String, Any?>("archiveId" to nextId(), "userId" to user.id, "status" to "normal", "createAt" to now(),
            "lastAnalyzeId" to null, "analyzeFinishAt" to null)
        fill(archive, c.obj(), user)
        store.archives[archive["archiveId"] as Long] = archive
        if (user.defaultArchiveId == null || store.archives[user.defaultArchiveId]?.get("status") != "normal") user.defaultArchiveId = archive["archiveId"] as Long
        archiveJson(archive, loadLast = false, loadList = false)
    }
    route("POST", "business/archive/edit") { c ->
        val user = user(c)
        val body = c.obj()
        val archive = ownArchive(user, body.get("archiveId")?.takeIf { !it.isJsonNull }?.asLong ?: throw ApiError(500, "缺少档案编号"))
        fill(archive, body, user)
        archiveJson(archive, loadLast = false, loadList = false)
    }
    route("GET", "business/archive/getUserArchiveById/{id}") { c -> archiveJson(ownArchive(user(c), c.pathLong("id")), loadLast = true, loadList = false) }
    route("GET", "business/archive/listByCurUser") { c ->
        val user = user(c)
        val status = c.q("status")
        store.archives.values.filter { it["userId"] == user.id && (status.isNullOrEmpty() || it["status"] == status) }
            .map { archiveJson(it, loadLast = c.q("loadLastAnalyze") == "true", loadList = c.q("loadAnalyzeList") == "true") }
    }
    route("POST", "business/archive/setDef/{id}") { c ->
        val user = user(c)
        user.defaultArchiveId = ownArchive(user, c.pathLong("id"))["archiveId"] as Long
        null
    }
    route("POST", "business/archive/del") { c ->
        val user = user(c)
        val ids = c.longList()
        ids.forEach { ownArchive(user, it) }
        ids.forEach { store.archives.remove(it) }
        if (user.defaultArchiveId in ids) user.defaultArchiveId = store.archives.values.firstOrNull { it["userId"] == user.id }?.get("archiveId") as Long?
        null
    }
    route("POST", "business/archive/analyze") { c ->
        val user = user(c)
        val body = c.obj()
        val archive = ownArchive(user, body.get("archiveId").asLong)
        val shots = body.getAsJsonArray("attachments")?.mapNotNull { store.files[it.asJsonObject.get("attrId")?.asLong] }.orEmpty()
        if (shots.isEmpty()) throw ApiError(500, "请先上传聊天截图")
        val analysis = analyze(user, archive, shots)
        archive["lastAnalyzeId"] = analysis.id
        archive["analyzeFinishAt"] = analysis.data["analyzeFinishAt"]
        analysisJson(analysis, history = false)
    }
    route("GET", "business/archive/getAnalyzeById/{id}") { c ->
        val user = user(c)
        val analysis = store.analyses[c.pathLong("id")]?.takeIf { it.userId == user.id } ?: throw ApiError(500, "分析不存在")
        analysisJson(analysis, history = c.q("loadHistory") == "true")
    }

    route("POST", "business/loveCard/generateSelfImprovement") { c ->
        val user = user(c)
        val body = c.obj()
        @Suppress("UNCHECKED_CAST")
        val submission = gson.fromJson(body, Map::class.java) as Map<String, Any?>
        cardRecord(Card(nextId(), user.id, "sic", 0, "", submission).also { store.cards[it.id] = it })
    }
    route("POST", "business/loveCard/generateRelationship") { c ->
        val user = user(c)
        val archiveId = c.obj().get("archiveId")?.takeIf { !it.isJsonNull }?.asLong ?: throw ApiError(500, "请选择档案")
        val archive = store.archives[archiveId]?.takeIf { it["userId"] == user.id }
        cardRecord(Card(nextId(), user.id, "rc", archiveId, archive?.get("name") as String? ?: "", mapOf("archiveId" to archiveId)).also { store.cards[it.id] = it })
    }
    route("GET", "business/loveCard/lastSelfImprovement") { c -> lastCard(user(c), "sic", c.q("id")?.toLongOrNull())?.let { cardRecord(it) } }
    route("GET", "business/loveCard/lastRelationship") { c -> lastCard(user(c), "rc", c.q("id")?.toLongOrNull())?.let { cardRecord(it) } }
    route("GET", "business/loveCard/getSelfImprovementDetail/{id}") { c -> cardDetail(ownCard(user(c), c.pathLong("id"), "sic")) }
    route("GET", "business/loveCard/getRelationshipDetail/{id}") { c -> cardDetail(ownCard(user(c), c.pathLong("id"), "rc")) }
}

private fun Backend.ownArchive(user: User, id: Long): MutableMap<String, Any?> =
    store.archives[id]?.takeIf { it["userId"] == user.id } ?: throw ApiError(500, "档案不存在")

private fun Backend.fill(archive: MutableMap<String, Any?>, body: JsonObject, user: User) {
    archiveFields.forEach { key -> body.get(key)?.takeIf { !it.isJsonNull }?.let { archive[key] = it.asString } ?: archive.putIfAbsent(key, "") }
    if ((archive["name"] as String).isBlank()) throw ApiError(500, "请填写她的称呼")
    body.get("avatar")?.takeIf { it.isJsonObject }?.asJsonObject?.get("attrId")?.asLong?.let { id ->
        archive["avatar"] = store.files[id]?.let { store.attachment(it, archive["archiveId"] as Long) } ?: throw ApiError(500, "头像不存在")
    }
    archive["updateAt"] = now()
}

fun Backend.archiveJson(archive: Map<String, Any?>, loadLast: Boolean, loadList: Boolean): Map<String, Any?> {
    val user = store.users[archive["userId"]]
    val history = store.analyses.values.filter { it.archiveId == archive["archiveId"] }
    return archive + mapOf(
        "isDef" to (user?.defaultArchiveId == archive["archiveId"]),
        "lastAnalyze" to if (loadLast) archive["lastAnalyzeId"]?.let { store.analyses[it] }?.let { analysisJson(it, history = false) } else null,
        "analyzeList" to if (loadList) history.reversed().map { analysisJson(it, history = false) } else null,
    )
}

private fun Backend.analysisJson(analysis: Analysis, history: Boolean): Map<String, Any?> = analysis.data + mapOf(
    "historyList" to if (history) store.analyses.values.filter { it.archiveId == analysis.archiveId && it.id < analysis.id }.reversed()
        .map { analysisJson(it, history = false) } else null,
)

/** Where an archive stands: its stage as given, else read off how long they know each other and how often they met. */
private fun Backend.stage(archive: Map<String, Any?>): Triple<String, String, Int> {
    val stages = store.dicts.getValue("archive_stage")
    val given = stages.indexOfFirst { it.first == archive["relationStatus"] || it.second == archive["relationStatus"] }
    val index = if (given >= 0) given else {
        val met = store.dicts.getValue("archive_meet").indexOfFirst { it.first == archive["meet"] }.coerceAtLeast(0)
        val known = store.dicts.getValue("archive_know_duration").indexOfFirst { it.first == archive["knowDuration"] }.coerceAtLeast(0)
        ((met + known) / 2).coerceAtMost(stages.size - 1)
    }
    return Triple(stages[index].second, stages[index].first, index)
}

private fun Backend.analyze(user: User, archive: Map<String, Any?>, shots: List<StoredFile>): Analysis {
    val (code, label, index) = stage(archive)
    val name = archive["name"] as String
    val questions = (archive["currentQuestion"] as String).split(',').filter { it.isNotBlank() } +
        listOfNotNull((archive["customQuestion"] as String).takeIf { it.isNotBlank() })
    val kb = shots.sumOf { it.bytes.size } / 1024
    val scoreReply = (45 + shots.size.coerceAtMost(5) * 8 + (kb % 7)).coerceAtMost(100)
    val scoreMood = (50 + index * 10).coerceAtMost(100)
    val scoreIntend = (40 + index * 12 + if (archive["meet"] == "见过多次") 10 else 0).coerceAtMost(100)
    val scoreFinal = (scoreReply + scoreMood + scoreIntend) / 3
    val time = now()
    val data = mutableMapOf<String, Any?>(
        "userId" to user.id, "archiveId" to archive["archiveId"], "analyzeResult" to code, "analyzeResultLabel" to label,
        "resultDesc" to "根据${shots.size}张聊天截图，$name 目前处于「$label」，整体互动评分 $scoreFinal。",
        "scoreFinal" to scoreFinal, "scoreReply" to scoreReply, "scoreMood" to scoreMood, "scoreIntend" to scoreIntend,
        "risk" to listOfNotNull(if (scoreReply < 60) "她的回复偏少，注意别连续追问" else null, if (index < 2) "关系基础还浅，推进过快容易被拒" else null,
            "避免过度解读单条消息").joinToString(";"),
        "nextSuggest" to listOf("多聊她感兴趣的话题", if (index >= 2) "可以尝试发出线下邀约" else "先增加日常互动频率",
            questions.firstOrNull()?.let { "针对「$it」：先倾听再表达" } ?: "保持稳定的聊天节奏").joinToString(";"),
        "createAt" to time, "status" to "completed", "analyzeFinishAt" to time,
        "replyOptions" to listOf("今天过得怎么样？有没有什么开心的事", "突然想起你上次说的那家店，要不要一起去试试", "哈哈你这么说我更好奇了").joinToString(";"),
        "stageName" to label, "analyzeTimeFormat" to time.substring(5, 16),
        "stageDescr" to "处于「$label」时，重点是${if (index < 2) "建立信任与熟悉感" else "制造独处机会、推进关系"}。",
        "girlProfileObj" to mapOf(
            "type" to if (scoreMood >= 70) "热情外向型" else "慢热谨慎型",
            "impression" to "$name（${archive["ageRange"]}，${archive["profession"]}）通过${archive["knowStyle"].toString().ifBlank { "未知方式" }}认识",
            "tags" to listOf(archive["ageRange"], archive["profession"], label).map { it.toString() }.filter { it.isNotBlank() },
            "interaction_style" to if (scoreReply >= 70) "回复积极" else "回复克制",
            "advance_advice" to (questions.firstOrNull()?.let { "先解决「$it」" } ?: "保持耐心，循序渐进"),
            "pace" to listOf("慢", "稳", "稳", "快", "快")[index],
        ),
    )
    return Analysis(nextId(), user.id, archive["archiveId"] as Long, data).also {
        data["analyzeId"] = it.id
        store.analyses[it.id] = it
    }
}

private fun Backend.ownCard(user: User, id: Long, kind: String): Card =
    store.cards[id]?.takeIf { it.userId == user.id && it.kind == kind } ?: throw ApiError(500, "证卡不存在")

private fun Backend.lastCard(user: User, kind: String, id: Long?): Card? =
    if (id != null) ownCard(user, id, kind) else store.cards.values.lastOrNull { it.userId == user.id && it.kind == kind }

private fun Backend.cardRecord(card: Card): Map<String, Any?> {
    settle(card)
    val dict = { type: String -> card.submission[type]?.toString().orEmpty() }
    return mapOf("cardId" to card.id, "userId" to card.userId, "status" to card.status, "createAt" to card.createAt,
        "analyzeFinishAt" to card.finishAt, "archiveId" to card.archiveId, "archiveName" to card.archiveName,
        "profileSummary" to card.report?.get("summary")?.toString().orEmpty(), "scenario" to dict("scenario"), "emotionalState" to dict("emotionalState"))
}

private fun Backend.cardDetail(card: Card): Map<String, Any?> {
    settle(card)
    @Suppress("UNCHECKED_CAST")
    val list = { key: String -> card.submission[key] as List<Any?>? }
    return mapOf("cardId" to card.id, "userId" to card.userId, "status" to card.status, "createAt" to card.createAt,
        "analyzeFinishAt" to card.finishAt.ifEmpty { null }, "errorMessage" to card.error, "archiveId" to card.archiveId,
        "archiveName" to card.archiveName, "profileSummary" to card.report?.get("summary"), "chatSummary" to null, "userQuestions" to null,
        "scenario" to card.submission["scenario"], "emotionalState" to card.submission["emotionalState"],
        "stuckProblems" to list("stuckProblems")?.joinToString(","), "selfDescription" to card.submission["selfDescription"],
        "photos" to list("photos"), "momentsScreenshots" to list("momentsScreenshots"), "chatScreenshots" to null,
        "reportData" to card.report?.get("report"))
}

/** A card is worked out once its few seconds have passed: then it is completed, or failed on bad input. */
private fun Backend.settle(card: Card) {
    if (card.status != "analyzing" || System.currentTimeMillis() - card.created < cardDelayMs) return
    card.finishAt = now()
    try {
        card.report = if (card.kind == "sic") selfImprovement(card.submission) else relationship(card)
        card.status = "completed"
    } catch (e: ApiError) {
        card.status = "failed"
        card.error = e.message
    }
}

private val sicDims = listOf("attraction" to "吸引力", "chat" to "聊天", "dating" to "约会", "emotional_value" to "情绪价值", "image" to "形象", "mindset" to "心态")

private fun Backend.selfImprovement(submission: Map<String, Any?>): Map<String, Any?> {
    @Suppress("UNCHECKED_CAST")
    val problems = (submission["stuckProblems"] as List<Any?>?).orEmpty().map { it.toString() }
    if (problems.isEmpty()) throw ApiError(500, "请至少选择一个卡点")
    val problemDims = problems.map { label -> store.dicts.getValue("sic_problems").firstOrNull { it.first == label || it.second == label }?.second ?: throw ApiError(500, "未知的卡点：$label") }
    val emotional = store.dicts.getValue("sic_emotional_state").firstOrNull { it.first == submission["emotionalState"] }?.second
    val scenario = store.dicts.getValue("sic_scenario").firstOrNull { it.first == submission["scenario"] }?.second
    @Suppress("UNCHECKED_CAST")
    val photos = (submission["photos"] as List<Any?>?).orEmpty().size
    val scores = sicDims.associate { (dim, _) ->
        var score = 78
        if (dim in problemDims) score -= 25
        if (dim == "mindset" && emotional == "anxious") score -= 15
        if ((dim == "mindset" || dim == "dating") && emotional == "frustrated") score -= 10
        if (dim == "chat" && scenario == "new") score -= 5
        if (dim == "image") score += minOf(photos, 3) * 4
        dim to score.coerceIn(5, 100)
    }
    val weakest = scores.minBy { it.value }.key
    val report = sicDims.associate { (dim, label) ->
        val weak = dim in problemDims
        dim to mapOf<String, Any?>(
            "common_behaviors" to if (weak) listOf("在${label}上容易用力过猛", "缺少稳定的节奏") else listOf("${label}表现稳定"),
            "core_problem" to if (weak) "${label}是你当前的主要卡点" else "${label}暂无明显问题",
            "improvement_direction" to "每周专门练习一次$label", "score" to scores.getValue(dim).toString(),
            "self_insight" to "你在${label}上得分 ${scores.getValue(dim)}",
            "next_steps" to (1..3).map { mapOf("day_range" to "第${it * 2 - 1}-${it * 2}天", "title" to "${label}练习$it", "description" to "完成一次${label}相关的小目标") },
            "shortcomings" to if (weak) listOf(mapOf("day_range" to null, "title" to "${label}不足", "description" to problems.joinToString("、"))) else emptyList(),
            "weekly_plan" to (1..7).map { mapOf("day_range" to "第${it}天", "title" to "$label·第${it}天", "description" to "花10分钟复盘$label") },
        )
    } + mapOf("meta" to mapOf("priority_dimension" to weakest, "ai_judgment" to "优先提升「${sicDims.first { it.first == weakest }.second}」，其他方面稳步保持"))
    return mapOf("summary" to "卡点：${problems.joinToString("、")}", "report" to report)
}

private fun Backend.relationship(card: Card): Map<String, Any?> {
    val archive = store.archives[card.archiveId]?.takeIf { it["userId"] == card.userId } ?: throw ApiError(500, "档案不存在或已删除")
    val (code, label, index) = stage(archive)
    val last = store.analyses.values.lastOrNull { it.archiveId == card.archiveId }?.data
    val score = (last?.get("scoreFinal") as Int?) ?: (40 + index * 12)
    val name = archive["name"] as String
    fun item(title: String, description: String, severity: String? = null) =
        mapOf("severity" to severity, "day_range" to null, "context" to name, "description" to description, "probability" to "${score}%", "title" to title)
    val risk = if (score < 50) "高" else if (score < 70) "中" else "低"
    val report = mapOf("rapport" to mapOf(
        "header" to mapOf("current_stage" to code, "progress_index" to score.toString(), "risk_level" to risk, "risk_level_hint" to "推进风险$risk", "type" to label),
        "s01" to mapOf("ai_judgment" to "你和$name 处于「$label」", "one_liner" to "关系指数 $score", "portrait" to listOf(item("她的画像", "${archive["ageRange"]} ${archive["profession"]}"))),
        "s02" to mapOf("basis" to listOfNotNull(item("认识方式", archive["knowStyle"].toString()), item("见面情况", archive["meet"].toString()),
            last?.let { item("截图分析", it["resultDesc"].toString()) }), "footer" to "以上依据来自档案与分析记录", "summary" to "共 ${if (last != null) 3 else 2} 条依据"),
        "s03" to mapOf("conclusion" to "她的态度${if (score >= 60) "偏积极" else "偏观望"}",
            "dim" to listOf("回复" to "scoreReply", "情绪" to "scoreMood", "意向" to "scoreIntend").map { (n, k) ->
                mapOf("name" to n, "score" to (last?.get(k) ?: score).toString(), "trend" to if (index >= 2) "up" else "flat", "description" to "$n 评分", "example" to null) },
            "signals" to mapOf("positive" to listOf(item("主动回复", "她会回应你的话题")), "neutral" to listOf(item("回复节奏", "时快时慢")),
                "attention" to listOf(item("避免追问", "给她留出空间", "medium"))), "trend_summary" to "整体${if (index >= 2) "升温" else "平稳"}"),
        "s04" to mapOf("stage_current" to code, "stage_summary" to "当前处于$label", "transition_text" to "下一阶段：${store.dicts.getValue("archive_stage").getOrNull(index + 1)?.first ?: "保持稳定"}",
            "advantages" to listOf(item("已有互动基础", "聊天能持续")), "cautions" to listOf(item("节奏", "不要急于表白", "low")),
            "characteristics" to listOf(item(label, "这一阶段的典型特征")), "opportunities" to listOf(item("共同兴趣", "从她的爱好切入"))),
        "s05" to mapOf("summary" to "推进空间${if (score >= 60) "较大" else "有限"}",
            "space" to mapOf("chat" to "${minOf(100, score + 10)}", "flirt" to "$score", "invite" to "${maxOf(0, score - 10)}", "confess" to "${maxOf(0, score - 25)}"),
            "explanation" to listOf(mapOf("title" to "聊天", "level_label" to "高", "summary" to "可以多聊", "description" to "话题空间充足", "suggestion" to "分享日常"))),
        "s06" to mapOf("core_judgment" to "关键卡点在于${if (index < 2) "熟悉度" else "推进时机"}", "intro" to "卡点分析", "one_liner" to "找准时机",
            "breakthrough" to listOf(item("突破口", "约她做她喜欢的事")), "card" to listOf(item("卡点", "缺少独处机会", "medium")),
            "improve" to mapOf("common_behaviors" to listOf("聊天节奏不稳"), "core_problem" to "推进时机", "her_likely_feeling" to "有好感但还在观察",
                "improvement_direction" to "制造轻松的独处机会", "next_steps" to listOf(item("邀约", "提出一次低压力邀约")), "score" to score.toString(),
                "shortcomings" to listOf(item("追问", "连续追问会让她有压力")), "weekly_plan" to (1..7).map { item("第${it}天", "保持一次高质量互动") })),
        "s07" to mapOf("prediction_summary" to "按当前节奏，两周内有望进入下一阶段", "inspiration" to listOf(item("灵感", "回忆你们的共同话题")),
            "roadmap" to listOf(item("第一周", "稳定聊天"), item("第二周", "发出邀约")), "scenario" to listOf(item("约会场景", "咖啡或展览")),
            "vars" to listOf(item("变量", "她最近的忙碌程度")),
            "timeline" to listOf(mapOf("stage_label" to label, "time_label" to "现在", "description" to "当前阶段"),
                mapOf("stage_label" to "下一阶段", "time_label" to "两周后", "description" to "关系升温"))),
        "action" to mapOf("core_goal" to "把关系推进到下一阶段", "avoid" to listOf(item("避免", "情绪化的长消息", "high")),
            "day" to listOf(item("今天", "发一条关心她的消息")), "plan" to listOf(item("本周", "完成一次邀约"))),
    ))
    return mapOf("summary" to "$name · $label", "report" to report)
}
