/*
 * Decides on the device which pushed video cards and which single advisor card reach the user in
 * one push session. Per-session message counts, last-push timestamps and the advisor push count
 * are stored in Preferences DataStore. onUserMessage raises the message count. evaluate reads all
 * stored values once, tests each event against the DecisionConfig rules, and then writes new
 * timestamps or the advisor count only for kinds that passed. Private Gson helpers turn raw events
 * into cards and fill in defaults for missing fields.
 */
package com.telravio.deepattract.data.cloud.decision

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import com.telravio.deepattract.data.cloud.model.AdvisorCard
import com.telravio.deepattract.data.cloud.model.DecisionConfig
import com.telravio.deepattract.data.cloud.model.PushEvent
import com.telravio.deepattract.data.cloud.model.PushResponse
import com.telravio.deepattract.data.cloud.model.PushVideoCard
import com.telravio.deepattract.lovecoach.push.PushRequestKeywords
import com.telravio.deepattract.data.local.getDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * 端侧决策引擎
 * 负责对推送事件进行过滤、去重、冷却控制
 * 避免频繁推送打扰用户
 */
class DecisionEngine(context: Context) {

    companion object {
        private const val TAG = "LoveCoach"

        // Preferences DataStore keys
        private fun safeKey(sessionId: String) = sessionId.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        /**
         * Keys embed the sanitized id, which replaces any character other than letters, digits,
         * underscore or hyphen with an underscore, so ids such as "a.b" and "a_b" share the same
         * stored values.
         */
        private fun lastVideoPushKey(sessionId: String) = longPreferencesKey("lc_${safeKey(sessionId)}_last_video_push_ms")
        private fun lastAdvisorPushKey(sessionId: String) = longPreferencesKey("lc_${safeKey(sessionId)}_last_advisor_push_ms")
        private fun advisorPushCountKey(sessionId: String) = intPreferencesKey("lc_${safeKey(sessionId)}_advisor_push_count")
        private fun sessionMsgCountKey(sessionId: String) = intPreferencesKey("lc_${safeKey(sessionId)}_session_msg_count")
    }

    private val appContext = context.applicationContext

    /**
     * 累加当前会话的用户消息数。
     */
    suspend fun onUserMessage(pushSessionId: String) {
        getDataStore(appContext).edit { prefs ->
            val key = sessionMsgCountKey(pushSessionId)
            // A missing key counts as 0, so the first message stores 1; the read and the increment
            // happen inside one edit transaction.
            prefs[key] = (prefs[key] ?: 0) + 1
        }
    }

    suspend fun evaluate(
        pushResponse: PushResponse,
        pushSessionId: String,
        userMessage: String = "",        // 用户当前消息，用于关键词检测
        config: DecisionConfig = pushResponse.decisionConfig ?: DecisionConfig()
    ): DecisionResult {
        // 关键词检测：用户主动请求视频或导师
        val isExplicitVideo = PushRequestKeywords.isVideoRequest(userMessage)
        val isExplicitAdvisor = PushRequestKeywords.isAdvisorRequest(userMessage)

        val prefs = getDataStore(appContext).data
        // Each value comes from the first emitted snapshot. Missing values default to 0, so for a
        // new session now minus 0 exceeds any normal cooldown and the time checks pass.
        val sessionMsgCount = prefs.map { it[sessionMsgCountKey(pushSessionId)] ?: 0 }.first()
        val lastVideoPushTime = prefs.map { it[lastVideoPushKey(pushSessionId)] ?: 0L }.first()
        val lastAdvisorPushTime = prefs.map { it[lastAdvisorPushKey(pushSessionId)] ?: 0L }.first()
        val advisorPushCount = prefs.map { it[advisorPushCountKey(pushSessionId)] ?: 0 }.first()
        val now = System.currentTimeMillis()
        val videoCards = mutableListOf<PushVideoCard>()
        var advisorCard: AdvisorCard? = null

        for (event in pushResponse.pushEvents) {
            when (event.type) {
                "video_push" -> {
                    val card = event.toVideoCard() ?: continue
                    val isActive = card.trigger == "active"
                    // Example: with cooldownMs 60000, a last push at 1,000,000 and now at
                    // 1,050,000, the gap is 50,000, so cooldownOk is false.
                    val cooldownOk = (now - lastVideoPushTime) >= config.cooldownMs
                    // 自动推送需要会话消息数达到阈值；主动触发（active）和用户明确请求豁免
                    val sessionOk = sessionMsgCount >= config.autoPushMinSessionMsgs
                    // A card without an acceptance value passes this check; otherwise the value
                    // must be at least aThreshold1.
                    val acceptanceOk = card.acceptance.let { it == null || it >= config.aThreshold1 }
                    // An active trigger or a video keyword in the user message skips the cooldown,
                    // session and acceptance checks.
                    val passes = isActive || isExplicitVideo || (cooldownOk && sessionOk && acceptanceOk)
                    Log.i(TAG, "push_filter video trigger=${card.trigger} active=$isActive explicit=$isExplicitVideo " +
                            "cooldownOk=$cooldownOk sessionOk=$sessionOk($sessionMsgCount) acceptanceOk=$acceptanceOk(${card.acceptance}) pass=$passes")
                    if (!passes) continue
                    videoCards.add(card)
                }
                "advisor_push" -> {
                    val card = event.toAdvisorCard() ?: continue
                    val isActive = card.trigger == "active"
                    val timeOk = (now - lastAdvisorPushTime) >= config.advisorPushCooldownMs
                    // The cap is exclusive: with cap 3, a stored count of 2 passes and 3 fails.
                    val countOk = advisorPushCount < config.advisorSessionPushCap
                    val passes = isActive || isExplicitAdvisor || (timeOk && countOk)
                    Log.i(TAG, "push_filter advisor trigger=${card.trigger} active=$isActive explicit=$isExplicitAdvisor " +
                            "cooldownOk=$timeOk capOk=$countOk($advisorPushCount) pass=$passes")
                    if (!passes) continue
                    // Every passing advisor event overwrites the previous one, so only the last
                    // passing advisor event is returned.
                    advisorCard = card
                }
            }
        }

        Log.i(TAG, "push_eval rawEvents=${pushResponse.pushEvents.size} videosOut=${videoCards.size} hasAdvisor=${advisorCard != null} session=$pushSessionId")

        // 更新推送时间戳和计数
        if (videoCards.isNotEmpty()) {
            // The video timestamp advances only when at least one video passed. Event types other
            // than the two handled ones never change stored state.
            getDataStore(appContext).edit { prefs ->
                prefs[lastVideoPushKey(pushSessionId)] = now
            }
        }
        if (advisorCard != null) {
            getDataStore(appContext).edit { prefs ->
                prefs[lastAdvisorPushKey(pushSessionId)] = now
                // The new count is the value read before the loop plus one, so one evaluate call
                // adds at most 1 however many advisor events passed.
                prefs[advisorPushCountKey(pushSessionId)] = advisorPushCount + 1
            }
        }

        // Duplicate videoIds are removed here, keeping the first card with each id, after the
        // timestamp has already been written.
        return DecisionResult(
            videos = videoCards.distinctBy { it.videoId },
            advisor = advisorCard
        )
    }

    // ── JSON 解析辅助 ──

    private fun PushEvent.toVideoCard(): PushVideoCard? {
        // Null data or a missing video_id yields null, and evaluate then skips the event.
        val d = data ?: return null
        return PushVideoCard(
            videoId = d.getStringOrNull("video_id") ?: return null,
            title = d.getStringOrNull("title") ?: "",
            coverUrl = d.getStringOrNull("cover_url") ?: "",
            durationSec = d.getFloatOrNull("duration_sec") ?: 60f,
            trigger = d.getStringOrNull("trigger") ?: "auto",
            acceptance = d.getFloatOrNull("acceptance"),
            vodVideoId = d.getStringOrNull("vod_video_id")
        )
    }

    private fun PushEvent.toAdvisorCard(): AdvisorCard? {
        // Unlike video events, every advisor field has a fallback, so only null data drops the
        // event.
        val d = data ?: return null
        return AdvisorCard(
            title = d.getStringOrNull("title") ?: "需要更专业的帮助？",
            subtitle = d.getStringOrNull("subtitle") ?: "一键连线情感导师，获得1对1指导",
            link = d.getStringOrNull("link") ?: "yourapp://advisor",
            trigger = d.getStringOrNull("trigger") ?: "auto"
        )
    }

    /**
     * A key that is present but holds JSON null counts as absent, so the caller's default applies.
     */
    private fun com.google.gson.JsonObject.getStringOrNull(key: String): String? =
        if (has(key) && !get(key).isJsonNull) get(key).asString else null

    /**
     * A null result here makes toVideoCard use 60 seconds for duration and leaves acceptance null,
     * which passes the acceptance check.
     */
    private fun com.google.gson.JsonObject.getFloatOrNull(key: String): Float? =
        if (has(key) && !get(key).isJsonNull) get(key).asFloat else null
}
