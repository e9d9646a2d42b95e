/*
 * The backend stand-in (see Backend.kt): logins, the user and its devices, dictionaries and parameters, help
 * documents, feedback, the app version, agreement pages and stored files.
 */
package com.telravio.stubs.backend

import java.util.Base64
import java.util.Date
import kotlin.random.Random

private const val QUICK_LOGIN_TOKEN_PREFIX = "jverify-token:"

fun Backend.accountRoutes() {
    route("POST", "business/auth/sendSmsCode/{phone}") { c ->
        val phone = c.path("phone")
        if (!phone.matches(Regex("1\\d{10}"))) throw ApiError(500, "手机号格式不正确")
        val code = (100000 + Random.nextInt(900000)).toString()
        store.smsCodes[phone] = code
        say("SMS code for $phone: $code")
        null
    }
    route("POST", "business/auth/login/phone") { c ->
        val body = c.obj()
        val phone = body.get("phone")?.asString.orEmpty()
        val code = body.get("smsCode")?.asString.orEmpty()
        if (store.smsCodes[phone] == null || store.smsCodes[phone] != code) throw ApiError(500, "验证码错误或已过期")
        store.smsCodes.remove(phone)
        login(c, phone, body.get("clickId")?.takeIf { !it.isJsonNull }?.asString)
    }
    route("POST", "business/auth/login/quick") { c ->
        val body = c.obj()
        val token = body.get("token")?.asString.orEmpty()
        if (!token.startsWith(QUICK_LOGIN_TOKEN_PREFIX)) throw ApiError(500, "一键登录失败，请使用短信验证码登录")
        login(c, token.removePrefix(QUICK_LOGIN_TOKEN_PREFIX), body.get("clickId")?.takeIf { !it.isJsonNull }?.asString)
    }
    route("POST", "business/auth/logout") { c ->
        val user = user(c)
        store.tokens.entries.removeIf { it.value == user.id && it.key == c.header("Authorization")?.removePrefix("Bearer ") }
        null
    }
    route("POST", "business/auth/clearAccount") { c ->
        val user = user(c)
        store.tokens.entries.removeIf { it.value == user.id }
        store.users.remove(user.id)
        store.sessions.values.removeIf { it.userId == user.id }
        store.archives.values.removeIf { it["userId"] == user.id }
        store.cards.values.removeIf { it.userId == user.id }
        say("account ${user.phone} cleared")
        null
    }
    route("POST", "business/auth/reportActive") { c ->
        store.activeReports += mapOf("clickId" to c.obj().get("clickId")?.takeIf { !it.isJsonNull }?.asString, "deviceId" to c.header("deviceId"), "at" to now())
        null
    }
    route("GET", "business/auth/msa/pem") { _ ->
        val body = Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString("com.telravio:msa:${port}".toByteArray())
        "-----BEGIN CERTIFICATE-----\n$body\n-----END CERTIFICATE-----"
    }

    route("GET", "business/dauser/getCurLoginUserInfo") { c -> userInfo(user(c)) }
    route("POST", "business/dauser/updateBasicInfo") { c ->
        val user = user(c)
        val body = c.obj()
        body.get("nickname")?.takeIf { !it.isJsonNull }?.asString?.let { if (it.isBlank()) throw ApiError(500, "昵称不能为空"); user.nickname = it }
        body.get("gender")?.takeIf { !it.isJsonNull }?.asInt?.let { user.gender = it }
        body.get("birthday")?.takeIf { !it.isJsonNull }?.asString?.let { user.birthday = it }
        body.get("avatarAttr")?.takeIf { it.isJsonObject }?.asJsonObject?.get("attrId")?.asLong?.let { id ->
            user.avatar = store.files[id]?.let { store.attachment(it, user.id) } ?: throw ApiError(500, "头像不存在")
        }
        null
    }
    route("GET", "business/dauser/listCurUserDevice") { c ->
        val user = user(c)
        user.devices.values.map {
            mapOf("deviceId" to it.deviceId, "devicePlat" to it.plat, "deviceModel" to it.model, "deviceVersion" to it.version,
                "userId" to user.id, "lastestLoginTime" to it.lastLogin)
        }
    }
    route("POST", "business/dauser/delDevices") { c ->
        val user = user(c)
        c.stringList().forEach { user.devices.remove(it) }
        null
    }

    route("GET", "business/dict/list/{type}") { c -> store.dict(c.path("type")) }
    route("GET", "business/dict/param/{code}") { c ->
        when (val code = c.path("code")) {
            "business:consult:number" -> (store.users.size * 37 + store.cards.size + 1200).toString()
            else -> store.params[code] ?: throw ApiError(500, "参数不存在：$code")
        }
    }

    route("GET", "business/helpdoc/list") { c ->
        val classify = c.q("classify").orEmpty()
        store.helpDocs.filter { classify.isEmpty() || it["classify"] == classify }
    }
    route("GET", "business/helpdoc/content/{id}") { c ->
        val doc = store.helpDocs.firstOrNull { it["helpDocId"] == c.pathLong("id") } ?: throw ApiError(404, "文档不存在")
        html(doc["title"] as String, doc["content"] as String)
    }
    route("GET", "business/agreement/content/{name}") { c ->
        val title = mapOf("user_agreement" to "用户协议", "privacy_policy" to "隐私政策", "vip_agreement" to "会员服务协议",
            "course_agreement" to "课程购买协议", "about_us" to "关于我们")[c.path("name")] ?: throw ApiError(404, "页面不存在")
        html(title, "欢迎使用 DeepAttract。本页为《$title》全文，更新于 ${now().take(10)}。")
    }
    route("POST", "business/feedback/submit") { c ->
        val user = user(c)
        val body = c.obj()
        if (body.get("content")?.asString.isNullOrBlank()) throw ApiError(500, "请填写问题描述")
        store.feedback += mapOf("userId" to user.id, "type" to body.get("type")?.asString, "subtype" to body.get("subtype")?.asString,
            "content" to body.get("content").asString, "contact" to body.get("contact")?.asString,
            "attachments" to body.getAsJsonArray("attachments")?.size(), "at" to now())
        null
    }
    route("GET", "business/appVersion/getCurVersion/Android") { _ ->
        mapOf("versionId" to 281L, "devicePlat" to "Android", "versionInt" to 281, "versionCode" to "2.8.1", "releaseAt" to now().take(10),
            "content" to "1. 优化聊天体验\n2. 修复已知问题", "forceUpdate" to 0, "createAt" to now(), "attachment" to store.attachment(store.apkFile))
    }

    route("POST", "business/attachment/{businessType}/uploads") { c ->
        val user = user(c)
        val type = c.path("businessType")
        val parts = c.parts().filter { it.fileName != null }
        if (parts.isEmpty()) throw ApiError(500, "没有上传文件")
        parts.mapIndexed { index, part ->
            store.attachment(store.addFile(part.fileName!!, part.contentType ?: "application/octet-stream", type, part.bytes, index), user.id)
        }
    }
    route("GET", "files/{id}") { c ->
        val file = store.files[c.pathLong("id")] ?: throw ApiError(404, "文件不存在")
        Reply.Raw(file.mime, file.bytes)
    }
}

private fun html(title: String, text: String) =
    Reply.Raw("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1><p>$text</p></body></html>".toByteArray())

private fun Backend.login(c: Call, phone: String, clickId: String?): Map<String, Any?> {
    val user = store.users.values.firstOrNull { it.phone == phone } ?: User(nextId(), phone).also { store.users[it.id] = it }
    val token = java.util.UUID.randomUUID().toString()
    store.tokens[token] = user.id
    val deviceId = c.header("deviceId") ?: "unknown"
    user.devices.getOrPut(deviceId) { Device(deviceId, c.header("devicePlat") ?: "Android", "", "", now()) }.apply {
        model = c.header("deviceModel").orEmpty()
        version = c.header("deviceVersion").orEmpty()
        lastLogin = now()
    }
    if (clickId != null) store.activeReports += mapOf("clickId" to clickId, "userId" to user.id, "at" to now())
    say("login ${user.phone} on device $deviceId")
    return mapOf("userId" to user.id, "nickname" to user.nickname, "phone" to user.phone, "token" to token,
        "expireDate" to formatTime(Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)))
}

fun Backend.userInfo(user: User): Map<String, Any?> {
    val archives = store.archives.values.filter { it["userId"] == user.id && it["status"] == "normal" }
    val paid = store.orders.filter { it.userId == user.id && it.status == "success" }
    return mapOf(
        "userId" to user.id, "phoneNum" to user.phone, "nickname" to user.nickname, "gender" to user.gender, "birthday" to user.birthday,
        "vipCode" to user.vipCode, "vipEndTime" to user.vipEndTime, "totalPayment" to paid.sumOf { it.amount.toBigDecimal() },
        "svrs" to null, "createAt" to user.createAt, "deviceId" to user.devices.keys.lastOrNull(),
        "devicePlat" to user.devices.values.lastOrNull()?.plat, "deviceModel" to user.devices.values.lastOrNull()?.model,
        "sourcePlat" to "android", "sourceSupplier" to null, "sourceSupplierName" to null, "avatarAttr" to user.avatar,
        "analyzeCount" to store.analyses.values.count { it.userId == user.id }, "vipName" to vipName(user.vipCode),
        "archiveCount" to archives.size, "sessionCount" to store.sessions.values.count { it.userId == user.id },
        "questionCount" to store.sessions.values.filter { it.userId == user.id }.sumOf { s -> s.messages.count { it.role == "user" } },
        "deviceCount" to user.devices.size, "sourcePlatLabel" to "安卓",
        "defaultArchive" to archives.firstOrNull { it["archiveId"] == user.defaultArchiveId }?.let { archiveJson(it, loadLast = true, loadList = false) },
        "unlockAllCourse" to if (paid.any { it.productType == "course_all" }) 1 else 0,
        "unlockAllCourseAt" to paid.firstOrNull { it.productType == "course_all" }?.createAt,
        "isUnlockLoveBoostCard" to paid.any { it.productType == "love_boost_card" },
    )
}

fun vipName(code: String) = when (code) {
    "Pro" -> "Pro会员"
    "Spro" -> "SPro会员"
    else -> "普通用户"
}
