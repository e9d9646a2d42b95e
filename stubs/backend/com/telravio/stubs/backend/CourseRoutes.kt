/*
 * The backend stand-in (see Backend.kt): courses and their classifies, views with progress, collections,
 * VIP levels, and payments. Payment is a billing service that can't be had here: an order is created and
 * stays unpaid, so paid content stays locked.
 */
package com.telravio.stubs.backend

import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.TimeUnit

fun Backend.courseRoutes() {
    route("GET", "business/course/listClassify") { c ->
        val user = userOrNull(c)
        store.classifies.map { classifyJson(it, user, banner = c.q("loadBanner") == "true", recommended = c.q("loadRecommended") == "true",
            pro = false, descr = c.q("loadDescr") == "true") }
    }
    route("GET", "business/course/getCourseClassifyById/{id}") { c ->
        val classify = store.classifies.firstOrNull { it.id == c.pathLong("id") } ?: throw ApiError(500, "系列不存在")
        classifyJson(classify, userOrNull(c), banner = false, recommended = true, pro = c.q("loadPro") == "true", descr = c.q("loadDescr") == "true")
    }
    route("GET", "business/course/list") { c ->
        val user = userOrNull(c)
        filter(c, store.courses).map { courseJson(it, user) }
    }
    route("GET", "business/course/getByLoginUser/{id}") { c ->
        val user = userOrNull(c)
        val course = store.courses.firstOrNull { it.id == c.pathLong("id") } ?: throw ApiError(500, "课程不存在")
        val view = user?.let { u ->
            val last = store.views.lastOrNull { it.userId == u.id && it.courseId == course.id }
            View(nextId(), u.id, course.id).apply {
                curLen = last?.curLen ?: 0
                maxLen = last?.maxLen ?: 0
                finished = last?.finished ?: 0
            }.also { store.views += it }
        }
        courseJson(course, user, view)
    }
    route("GET", "business/course/listRecord") { c ->
        val user = user(c)
        val latest = store.views.filter { it.userId == user.id && !it.hidden }.groupBy { it.courseId }.mapValues { it.value.last() }
        val courses = filter(c, store.courses.filter { it.id in latest.keys })
        courses.sortedByDescending { latest.getValue(it.id).lastLook }.map { courseJson(it, user, latest.getValue(it.id)) }
    }
    route("POST", "business/course/hideRecord") { c ->
        val user = user(c)
        val ids = c.longList()
        store.views.filter { it.userId == user.id && it.courseId in ids }.forEach { it.hidden = true }
        null
    }
    route("GET", "business/course/listCollect") { c ->
        val user = user(c)
        filter(c, store.courses.filter { store.collects.containsKey(user.id to it.id) })
            .sortedByDescending { store.collects[user.id to it.id] }.map { courseJson(it, user) }
    }
    route("POST", "business/course/collectCourse/{id}/{coll}") { c ->
        collect(user(c), listOf(c.pathLong("id")), c.path("coll") == "1")
        null
    }
    route("POST", "business/course/batchCollectCourse/{coll}") { c ->
        collect(user(c), c.longList(), c.path("coll") == "1")
        null
    }
    route("POST", "business/course/reportProgress") { c ->
        val user = user(c)
        val body = c.obj()
        val view = store.views.firstOrNull { it.lookId == body.get("lookId")?.asLong && it.userId == user.id } ?: throw ApiError(500, "观看记录不存在")
        val progress = body.get("currentProgress")?.asInt ?: 0
        view.curLen = progress
        view.maxLen = maxOf(view.maxLen, progress)
        if (body.get("action")?.asInt == 5) view.finished = 1
        view.lastLook = now()
        null
    }

    route("GET", "business/vip/getVip/{code}") { c ->
        val code = c.path("code")
        val level = listOf("basic", "Pro", "Spro").indexOf(code).takeIf { it >= 0 } ?: throw ApiError(500, "会员等级不存在")
        val month = money(listOf(0.0, 19.9, 39.9)[level])
        mapOf("vipCode" to code, "vipName" to vipName(code), "vipIcon" to icon(0xFFFFC107.toInt()), "vipLevel" to level,
            "scene" to listOf("体验", "日常分析", "深度陪跑")[level], "remark" to "${vipName(code)}专享权益",
            "priceMonth" to month, "priceMonthOld" to money(month.toDouble() * 1.5),
            "priceQuarter" to money(month.toDouble() * 2.5), "priceQuarterOld" to money(month.toDouble() * 4.5),
            "priceYear" to money(month.toDouble() * 8), "priceYearOld" to money(month.toDouble() * 18), "createAt" to now(),
            "rightsList" to if (c.q("loadRights") == "true") rights(code, level) else null)
    }

    route("POST", "business/payment/createAndPay") { c ->
        val user = user(c)
        val body = c.obj()
        val type = body.get("productType")?.takeIf { !it.isJsonNull }?.asString ?: throw ApiError(500, "缺少商品类型")
        val rid = body.get("rid")?.takeIf { !it.isJsonNull }?.asString ?: throw ApiError(500, "缺少商品")
        val payType = body.get("payType")?.takeIf { !it.isJsonNull }?.asString ?: throw ApiError(500, "请选择支付方式")
        val (title, amount) = product(type, rid, body.get("subscribeCycle")?.takeIf { !it.isJsonNull }?.asString)
        val order = Order(nextId(), "DA" + System.currentTimeMillis() + (store.orders.size + 1), user.id, type, rid, payType,
            body.get("buyType")?.takeIf { !it.isJsonNull }?.asString ?: "user_pay", title, amount)
        store.orders += order
        val stamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toString()
        val nonce = order.orderNo.reversed()
        val payParams = if (payType == "wechat") "wx_prepay_${order.orderNo}" else "out_trade_no=${order.orderNo}&total_amount=$amount&subject=$title"
        say("order ${order.orderNo}: $title ¥$amount via $payType, awaiting payment")
        mapOf("orderNo" to order.orderNo, "payParams" to payParams, "qrCodeUrl" to "", "status" to order.status, "message" to "",
            "createAt" to order.createAt, "mchid" to "stub_mch", "nonceStr" to nonce, "sign" to md5("${order.orderNo}$payParams$nonce$stamp"),
            "timeStamp" to stamp, "payType" to payType)
    }
    route("GET", "business/payment/queryOrder/{orderNo}") { c ->
        val user = user(c)
        orderJson(store.orders.firstOrNull { it.orderNo == c.path("orderNo") && it.userId == user.id } ?: throw ApiError(500, "订单不存在"))
    }
    route("GET", "business/payment/listUserOrder") { c ->
        val user = user(c)
        store.orders.filter { it.userId == user.id }.sortedByDescending { it.id }.map { orderJson(it) }
    }
}

private fun Backend.filter(c: Call, list: List<CourseItem>): List<CourseItem> {
    val search = c.q("search").orEmpty()
    val ids = c.qs("courseIds").mapNotNull { it.toLongOrNull() }
    return list.filter { course ->
        (search.isEmpty() || course.title.contains(search) || course.descr.contains(search)) &&
            (c.q("classify")?.toLongOrNull()?.let { it == course.classify } ?: true) &&
            (c.q("banner")?.toIntOrNull()?.let { it == course.banner } ?: true) &&
            (c.q("recommended")?.toIntOrNull()?.let { it == course.recommended } ?: true) &&
            (c.q("pro")?.toIntOrNull()?.let { it == course.pro } ?: true) &&
            (ids.isEmpty() || course.id in ids)
    }
}

private fun Backend.collect(user: User, ids: List<Long>, on: Boolean) {
    ids.forEach { id ->
        if (store.courses.none { it.id == id }) throw ApiError(500, "课程不存在")
        if (on) store.collects.putIfAbsent(user.id to id, now()) else store.collects.remove(user.id to id)
    }
}

private fun Backend.paid(user: User?, type: String, rid: String): Boolean =
    user != null && store.orders.any { it.userId == user.id && it.status == "success" && it.productType == type && it.rid == rid }

private fun Backend.unlocked(course: CourseItem, user: User?): Boolean =
    course.pro == 0 || paid(user, "course_single", course.id.toString()) || paid(user, "course_classify", course.classify.toString()) ||
        (user != null && store.orders.any { it.userId == user.id && it.status == "success" && it.productType == "course_all" })

fun Backend.courseJson(course: CourseItem, user: User?, view: View? = null): Map<String, Any?> {
    val open = unlocked(course, user)
    val collectAt = user?.let { store.collects[it.id to course.id] }
    val lastView = view ?: user?.let { u -> store.views.lastOrNull { it.userId == u.id && it.courseId == course.id } }
    val cover = store.files[course.cover]?.let { store.attachment(it, course.id) }
    val classify = store.classifies.first { it.id == course.classify }
    val hotReal = store.views.count { it.courseId == course.id }
    return mapOf(
        "courseId" to course.id, "title" to course.title, "classify" to course.classify, "videoId" to if (open) "vid-${course.id}-${course.videoLen}" else null,
        "descr" to course.descr, "proCourse" to course.pro, "price" to course.price, "oldPrice" to money(course.price.toDouble() * 2),
        "level" to course.level, "videoLen" to course.videoLen, "levelLabel" to listOf("入门", "进阶", "高阶")[course.level.toInt() - 1],
        "banner" to course.banner, "recommended" to course.recommended, "hotBase" to course.hotBase, "hotReal" to hotReal,
        "hot" to course.hotBase + hotReal, "classifyLabel" to classify.name, "cover" to cover, "firstFrame" to cover,
        "userViewMaxLen" to lastView?.maxLen, "userViewCurLen" to lastView?.curLen, "isFinished" to lastView?.finished,
        "unlock" to if (open) 1 else 0, "classifyUnlock" to if (paid(user, "course_classify", classify.id.toString())) 1 else 0,
        "lookId" to view?.lookId, "playAuth" to if (open && user != null) md5("${user.id}:${course.id}") else null,
        "isCollect" to if (collectAt != null) 1 else 0, "collectAt" to collectAt?.take(10),
        "collectTimeFormat" to collectAt?.let { daysAgo(it) }, "currentUnlockState" to open,
        "lastLookDate" to lastView?.lastLook?.take(16), "lastLookDayDiff" to lastView?.lastLook?.let { daysBetween(it) },
        "courseAnalyze" to if (view != null) mapOf("status" to "done", "summary" to course.descr, "videoId" to "vid-${course.id}",
            "createAt" to now(), "finishedAt" to now(), "aiHighlightsTitle" to "AI重点", "noteCardsTitle" to "笔记",
            "aiHighlights" to mapOf("title" to course.title, "items" to course.descr.split('，', '、').mapIndexed { i, s ->
                mapOf("type" to "point", "idx" to i + 1, "cardTitle" to "要点${i + 1}", "title" to s, "content" to "${course.title}：$s") }),
            "noteCards" to listOf(mapOf("title" to "课程笔记", "items" to listOf(mapOf("type" to "note", "idx" to 1, "cardTitle" to "笔记",
                "title" to course.title, "content" to course.descr))))) else null,
    )
}

private fun Backend.classifyJson(classify: Classify, user: User?, banner: Boolean, recommended: Boolean, pro: Boolean, descr: Boolean): Map<String, Any?> {
    val courses = store.courses.filter { it.classify == classify.id }
    val open = classify.pro == 0 || paid(user, "course_classify", classify.id.toString())
    return mapOf(
        "courseClassifyId" to classify.id, "classifyName" to classify.name, "descr" to classify.descr, "proClassify" to classify.pro,
        "price" to classify.price, "oldPrice" to money(classify.price.toDouble() * 2), "createAt" to now(),
        "bannerList" to if (banner) courses.filter { it.banner == 1 }.map { courseJson(it, user) } else null,
        "recommended" to if (recommended) courses.firstOrNull { it.recommended == 1 }?.let { courseJson(it, user) } else null,
        "proCourseList" to if (pro) courses.filter { it.pro == 1 }.map { courseJson(it, user) } else null,
        "unlock" to if (open) 1 else 0,
        "describes" to if (descr) courses.map { mapOf("courseClassifyId" to classify.id, "describesTitle" to it.title,
            "describesSubtitle" to it.descr, "icon" to icon(0xFF8879FF.toInt())) } else null,
        "currentUnlockState" to open,
    )
}

private fun Backend.product(type: String, rid: String, cycle: String?): Pair<String, String> = when (type) {
    "course_single" -> store.courses.firstOrNull { it.id.toString() == rid }?.let { it.title to it.price } ?: throw ApiError(500, "课程不存在")
    "course_classify" -> store.classifies.firstOrNull { it.id.toString() == rid }?.let { it.name + "系列" to it.price } ?: throw ApiError(500, "系列不存在")
    "course_all" -> when (rid) {
        "0" -> "三个月通行证" to store.params.getValue("business:course:price3month")
        "1" -> "永久通行证" to store.params.getValue("business:course:pricepermanent")
        "2" -> "三天通行证" to store.params.getValue("business:course:price3day")
        else -> throw ApiError(500, "通行证不存在")
    }
    "vip" -> {
        val month = mapOf("Pro" to 19.9, "Spro" to 39.9)[rid] ?: throw ApiError(500, "会员等级不存在")
        val (name, factor) = mapOf("month" to ("月卡" to 1.0), "quarter" to ("季卡" to 2.5), "year" to ("年卡" to 8.0))[cycle ?: "month"]
            ?: throw ApiError(500, "订阅周期不存在")
        "${vipName(rid)}$name" to money(month * factor)
    }
    "love_boost_card" -> "恋爱加速双卡" to store.params.getValue("business:love_boost_card:price")
    else -> throw ApiError(500, "商品类型不存在：$type")
}

private fun orderJson(order: Order) = mapOf(
    "orderId" to order.id, "orderNo" to order.orderNo, "productType" to order.productType,
    "productTypeLabel" to mapOf("vip" to "会员", "course_single" to "单节课程", "course_classify" to "系列课程", "course_all" to "全部课程",
        "love_boost_card" to "恋爱加速卡")[order.productType], "buyType" to order.buyType, "payType" to order.payType, "rid" to order.rid,
    "title" to order.title, "userId" to order.userId, "amount" to order.amount, "status" to order.status, "createAt" to order.createAt,
    "paymentAt" to null,
)

private fun rights(code: String, level: Int): List<Map<String, Any?>> = listOf(
    Triple("ai_chat", "AI分析", 10), Triple("archive", "女生档案", 3), Triple("course", "课程折扣", 1),
).mapIndexed { index, (rightsCode, name, base) ->
    val num = base * (level + 1)
    mapOf("vipCode" to code, "rightsCode" to rightsCode, "rightsName" to name, "rightsRemark" to "$name ${num}次",
        "rightsIcon" to icon(listOf(0xFF7C6BFF, 0xFFED8DF7, 0xFF72B1FE)[index].toInt()), "cycle" to "day", "rightsNum" to num,
        "rightsDescr" to "每日${num}次")
}

private fun icon(color: Int) = Base64.getEncoder().encodeToString(png(color, 48, 48))

fun money(amount: Double): String = String.format(java.util.Locale.ROOT, "%.2f", amount).trimEnd('0').trimEnd('.')

fun md5(text: String): String = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

fun daysBetween(time: String): Int = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - parseTime(time).time).toInt()

fun daysAgo(time: String): String = when (val days = daysBetween(time)) {
    0 -> "今天"
    1 -> "昨天"
    else -> "${days}天前"
}
