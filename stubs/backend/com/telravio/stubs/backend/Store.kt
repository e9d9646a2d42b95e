/*
 * The backend stand-in's memory (see Backend.kt): users, logins, files, sessions, archives, courses, orders,
 * cards, and the catalogue that a real backend keeps in its database (dictionaries, courses, help documents,
 * VIP levels), seeded when the server starts.
 */
package com.telravio.stubs.backend

import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class Device(val deviceId: String, val plat: String, var model: String, var version: String, var lastLogin: String)

class User(val id: Long, val phone: String) {
    var nickname = "用户" + phone.takeLast(4)
    var gender = 0
    var birthday: String? = null
    var avatar: Map<String, Any?>? = null
    var vipCode = "basic"
    var vipEndTime: String? = null
    val createAt = now()
    val devices = linkedMapOf<String, Device>()
    var defaultArchiveId: Long? = null
}

class StoredFile(val id: Long, val name: String, val mime: String, val businessType: String, val bytes: ByteArray, val sort: Int)

class Message(val id: Long, val role: String, val content: String, val msgType: String, val images: List<Any?>)

class Session(val id: Long, val userId: Long, var title: String, var type: Int, var archiveId: Long?) {
    var time = now()
    val messages = mutableListOf<Message>()
}

class Analysis(val id: Long, val userId: Long, val archiveId: Long, val data: MutableMap<String, Any?>)

class View(val lookId: Long, val userId: Long, val courseId: Long) {
    var curLen = 0
    var maxLen = 0
    var finished = 0
    var lastLook = now()
    var hidden = false
}

class Order(val id: Long, val orderNo: String, val userId: Long, val productType: String, val rid: String, val payType: String,
            val buyType: String, val title: String, val amount: String) {
    var status = "pending"
    val createAt = now()
}

class Card(val id: Long, val userId: Long, val kind: String, val archiveId: Long, val archiveName: String, val submission: Map<String, Any?>) {
    val createAt = now()
    val created = System.currentTimeMillis()
    var status = "analyzing"
    var finishAt = ""
    var error: String? = null
    var report: Map<String, Any?>? = null
}

class CourseItem(val id: Long, val classify: Long, val title: String, val descr: String, val pro: Int, val price: String,
                 val videoLen: Int, val level: String, val banner: Int, val recommended: Int, val hotBase: Int, val cover: Long)

class Classify(val id: Long, val name: String, val descr: String, val pro: Int, val price: String)

class Store(private val backend: Backend) {
    val users = linkedMapOf<Long, User>()
    val tokens = mutableMapOf<String?, Long>()
    val smsCodes = mutableMapOf<String, String>()
    val activeReports = mutableListOf<Map<String, Any?>>()
    val files = linkedMapOf<Long, StoredFile>()
    val media = linkedMapOf<String, StoredFile>()
    val sessions = linkedMapOf<Long, Session>()
    val archives = linkedMapOf<Long, MutableMap<String, Any?>>()
    val analyses = linkedMapOf<Long, Analysis>()
    val views = mutableListOf<View>()
    val collects = mutableMapOf<Pair<Long, Long>, String>()
    val orders = mutableListOf<Order>()
    val cards = linkedMapOf<Long, Card>()
    val feedback = mutableListOf<Map<String, Any?>>()
    val engagements = mutableListOf<Map<String, Any?>>()
    val pushCounts = mutableMapOf<String, Int>()

    val params = mutableMapOf(
        "business:course:kfinfo" to "deepattract_kf|9:00-21:00",
        "business:course:pricepermanent" to "199",
        "business:course:price3month" to "99",
        "business:course:price3day" to "19.9",
        "business:love_boost_card:price" to "9.9",
    )

    /** Dictionary type -> (label, value, remark) rows. */
    val dicts: Map<String, List<Triple<String, String, String?>>> = mapOf(
        "help_doc_classify" to listOf(Triple("账号与登录", "account", null), Triple("会员与支付", "vip", null), Triple("使用技巧", "usage", null)),
        "feedback_opinion_subtype" to listOf(Triple("功能建议", "feature", null), Triple("界面体验", "ui", null), Triple("回复质量", "reply", null)),
        "feedback_complain_subtype" to listOf(Triple("违规内容", "illegal", null), Triple("付费问题", "payment", null), Triple("其他", "other", null)),
        "chat_topics" to listOf(Triple("她回复很慢怎么办", "slow_reply", null), Triple("第一次约会聊什么", "first_date", null),
            Triple("怎么判断她对我有没有好感", "interest", null), Triple("吵架后如何破冰", "after_quarrel", null)),
        "archive_age" to listOf(Triple("18-22岁", "18-22", null), Triple("23-26岁", "23-26", null), Triple("27-30岁", "27-30", null), Triple("30岁以上", "30+", null)),
        "archive_profession" to listOf(Triple("学生", "student", null), Triple("上班族", "office", null), Triple("自由职业", "freelance", null), Triple("其他", "other", null)),
        "archive_stage" to listOf(Triple("普通朋友期", "ordinary_friend", null), Triple("暧昧窗口期", "ambiguity_window", null), Triple("升温前期", "pre_heating", null),
            Triple("暧昧期", "ambiguity", null), Triple("稳定期", "stable", null)),
        "archive_know_duration" to listOf(Triple("一周内", "week", null), Triple("一个月内", "month", null), Triple("三个月内", "quarter", null), Triple("半年以上", "half_year", null)),
        "archive_know_style" to listOf(Triple("社交软件", "app", null), Triple("朋友介绍", "friend", null), Triple("同学同事", "colleague", null), Triple("偶遇", "chance", null)),
        "archive_meet" to listOf(Triple("还没见过", "never", null), Triple("见过一次", "once", null), Triple("见过多次", "often", null)),
        "archive_question" to listOf(Triple("不知道怎么开启话题", "topic", null), Triple("她回复冷淡", "cold", null), Triple("不知道怎么约她", "invite", null), Triple("想确定关系", "confess", null)),
        "sic_problems" to listOf(Triple("不会聊天", "chat", "聊着聊着就冷场"), Triple("形象一般", "image", "第一印象不占优"), Triple("约不出来", "dating", "邀约总被拒绝"),
            Triple("缺乏吸引力", "attraction", "她对我没感觉"), Triple("情绪价值低", "emotional_value", "不会让她开心"), Triple("心态焦虑", "mindset", "患得患失")),
        "sic_scenario" to listOf(Triple("刚认识", "new", "还在互相了解"), Triple("聊了一段时间", "chatting", "有来有往"), Triple("约会过", "dated", "线下见过面")),
        "sic_emotional_state" to listOf(Triple("焦虑", "anxious", "总担心说错话"), Triple("平静", "calm", "顺其自然"), Triple("受挫", "frustrated", "被拒绝过几次")),
    )

    val helpDocs = listOf(
        Triple("account", "如何登录", "可使用本机号码一键登录，或使用短信验证码登录。"),
        Triple("account", "如何管理登录设备", "在设置-登录设备中可查看并移除设备。"),
        Triple("vip", "会员有哪些权益", "会员可解锁更多分析次数与课程。"),
        Triple("usage", "如何上传聊天截图", "在女生档案中选择上传聊天截图，然后开始分析。"),
    ).mapIndexed { index, (classify, title, content) ->
        mapOf("helpDocId" to (index + 1L), "title" to title, "subTitle" to content.take(12), "classify" to classify,
            "classifyLabel" to dicts.getValue("help_doc_classify").first { it.second == classify }.first,
            "content" to content, "state" to 1, "sort" to index, "createAt" to now())
    }

    val classifies = listOf(
        Classify(1, "聊天技巧", "从开场到升温的聊天方法", 0, "0"),
        Classify(2, "关系判断", "看懂她的信号，判断关系阶段", 1, "99"),
        Classify(3, "约会进阶", "邀约、约会与确定关系", 1, "129"),
    )

    val courses: List<CourseItem>
    val recommendedAvatars: List<Long>
    val apkFile: StoredFile

    private val palette = listOf(0xFF7C6BFF, 0xFFED8DF7, 0xFF72B1FE, 0xFFFFB74D, 0xFF4DB6AC).map { it.toInt() }

    init {
        val titles = mapOf(
            1L to listOf("开场白的三种方式" to "如何自然地开启第一次聊天", "她回复慢怎么办" to "读懂回复速度背后的含义", "让聊天不冷场" to "用提问和分享延续话题"),
            2L to listOf("她对你有好感的信号" to "从聊天细节判断好感", "暧昧期怎么推进" to "把握升温的节奏", "识别拒绝信号" to "及时调整，不做无用功"),
            3L to listOf("第一次约会去哪里" to "约会地点的选择", "如何自然地邀约" to "提高邀约成功率", "表白的时机" to "在合适的时候确定关系"),
        )
        courses = titles.flatMap { (classify, list) ->
            list.mapIndexed { index, (title, descr) ->
                val id = classify * 100 + index + 1
                val cover = addFile("cover_$id.png", "image/png", "course", png(palette[(id % palette.size).toInt()], 160, 90), 0)
                CourseItem(id, classify, title, descr, if (classify == 1L) 0 else if (index == 0) 0 else 1, if (classify == 1L) "0" else "9.9",
                    300 + index * 120, (index + 1).toString(), if (index == 0) 1 else 0, if (index == 1) 1 else 0, 100 * (4 - index), cover.id)
            }
        }
        recommendedAvatars = listOf(0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF009688).mapIndexed { index, color ->
            addFile("avatar_$index.png", "image/png", "da_archive_avatar", png(color.toInt(), 96, 96), index).id
        }
        val apk = ByteArrayOutputStream()
        ZipOutputStream(apk).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
            zip.write("<manifest package=\"com.telravio\" android:versionCode=\"281\" android:versionName=\"2.8.1\"/>".toByteArray())
            zip.closeEntry()
        }
        apkFile = addFile("deepattract-2.8.1.apk", "application/vnd.android.package-archive", "app_version", apk.toByteArray(), 0)
    }

    fun addFile(name: String, mime: String, businessType: String, bytes: ByteArray, sort: Int): StoredFile =
        StoredFile(backend.nextId(), name, mime, businessType, bytes, sort).also { files[it.id] = it }

    fun attachment(file: StoredFile, businessId: Long? = null): Map<String, Any?> = mapOf(
        "attrId" to file.id, "attrName" to file.name, "attrKey" to "files/${file.id}", "businessId" to businessId,
        "businessType" to file.businessType, "sort" to file.sort, "url" to "${backend.baseUrl}files/${file.id}",
    )

    fun dict(type: String): List<Map<String, Any?>> = dicts[type].orEmpty().mapIndexed { index, (label, value, remark) ->
        mapOf("dictCode" to (type.hashCode().toLong() and 0xFFFF) * 100 + index, "dictSort" to index.toLong(), "dictLabel" to label,
            "dictValue" to value, "dictType" to type,
            "cssClass" to if (type.startsWith("sic_")) "data:image/png;base64," + Base64.getEncoder().encodeToString(png(0xFF8879FF.toInt() - index * 0x100800, 48, 48)) else null,
            "remark" to remark)
    }
}

/** A PNG of a filled circle in [argb] on a transparent square. */
fun png(argb: Int, width: Int, height: Int): ByteArray {
    val raw = ByteArrayOutputStream()
    val r = minOf(width, height) / 2.0
    for (y in 0 until height) {
        raw.write(0)
        for (x in 0 until width) {
            val inside = (x - width / 2.0 + 0.5).let { it * it } + (y - height / 2.0 + 0.5).let { it * it } <= r * r
            val pixel = if (inside) argb else 0
            raw.write(pixel shr 16 and 0xFF); raw.write(pixel shr 8 and 0xFF); raw.write(pixel and 0xFF); raw.write(pixel ushr 24)
        }
    }
    val out = ByteArrayOutputStream()
    out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    fun chunk(type: String, data: ByteArray) {
        val crc = CRC32()
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.size).array())
        val typed = type.toByteArray() + data
        out.write(typed)
        crc.update(typed)
        out.write(java.nio.ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
    }
    chunk("IHDR", java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height).put(8).put(6).put(0).put(0).put(0).array())
    val deflated = ByteArrayOutputStream()
    DeflaterOutputStream(deflated).use { it.write(raw.toByteArray()) }
    chunk("IDAT", deflated.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}
