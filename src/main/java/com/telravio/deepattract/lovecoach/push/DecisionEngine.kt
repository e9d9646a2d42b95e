/*
 * Decides, for each user message, whether to offer a video card or an advisor card, and learns
 * from how the user reacts to the videos. Most of its state is kept in MMKV, so it survives
 * restarts: urge, softmax temperature tau, a message-count cooldown, recent push history,
 * exposure, click and feedback counters, and advisor timestamps. Only the session message count
 * and the clicked-video set live in memory. processUserMessage must run first in a session,
 * because it stores the config that recordVideoEngagement, getUrge and getPositiveRate reuse.
 * Engagement events then change tau and the counters, which later drive acceptance scoring and
 * softmax sampling.
 */
package com.telravio.deepattract.lovecoach.push

import com.telravio.deepattract.lovecoach.data.AWeights
import com.telravio.deepattract.lovecoach.data.AdvisorPushCard
import com.telravio.deepattract.lovecoach.data.CandidateVideo
import com.telravio.deepattract.lovecoach.data.DecisionConfig
import com.telravio.deepattract.lovecoach.data.VideoPushCard
import com.tencent.mmkv.MMKV
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/**
 * 智能触发决策引擎（端侧自控 Softmax 推送）
 *
 * 使用 MMKV 持久化状态，完全本地化运行。
 *
 * 所有可调参数通过 [DecisionConfig] 传入。
 */
class DecisionEngine(private val mmkv: MMKV = MMKV.defaultMMKV()) {

    /**
     * processUserMessage never fills both lists in one decision: every return has an empty video
     * list, an empty advisor list, or both.
     */
    data class PushDecision(
        val videoCards: List<VideoPushCard>,
        val advisorCards: List<AdvisorPushCard>
    )

    // 推送决策用的会话内点击标记（仅存活于当前会话）
    private val videoClicked: MutableSet<String> = mutableSetOf()

    // 会话消息数（仅存活于当前会话，新会话从 0 起算）
    private var sessionMsgCount = 0

    // 上次传入的配置（用于 recordVideoEngagement 时复用）
    private var lastDecisionConfig: DecisionConfig = DecisionConfigDefaults.fallback()

    // ==================== 核心接口 ====================

    /**
     * 处理用户消息，决策是否推送视频/主持人
     */
    fun processUserMessage(
        userMessage: String,
        candidates: List<CandidateVideo>,
        positiveRate: Float,
        advisorSuggestion: Boolean,
        riskAlert: Boolean,
        conversationState: String,
        interactionMode: String,
        config: DecisionConfig
    ): PushDecision {
        // Cached here so that engagement feedback and the getters work with the config of the
        // latest decision instead of the fallback defaults.
        lastDecisionConfig = config
        val now = System.currentTimeMillis()
        // Counting happens before any early return, so messages blocked by cooldown or sent in
        // proxy_chat still raise the session count.
        addMessage(now)

        // 1. 冷却检查（显式推送可突破冷却）
        val isVideoRequest = PushRequestKeywords.isVideoRequest(userMessage)
        // This cooldown is counted in messages, not time. After strong_negative sets it to 3, the
        // next three ordinary messages are blocked and the fourth goes through. An explicit video
        // request skips the block without using up the counter.
        val cooldownRemain = mmkv.decodeInt(KEY_COOL_DOWN, 0)
        if (cooldownRemain > 0 && !isVideoRequest) {
            mmkv.encode(KEY_COOL_DOWN, cooldownRemain - 1)
            return PushDecision(emptyList(), emptyList())
        }

        // 2. 更新内部驱动力（每条消息递增）
        var urgeVal = mmkv.decodeFloat(KEY_URGE, config.urge_initial)
        val urgeDelta = if (interactionMode == "mentor") {
            config.urge_delta + config.mentor_urge_delta_bonus
        } else {
            config.urge_delta
        }
        // Urge is capped at 1.0; for example, 0.95 plus a delta of 0.1 stores 1.0. It is saved
        // before the proxy_chat exit, so urge keeps growing in that mode too.
        urgeVal = min(urgeVal + urgeDelta, 1.0f)
        mmkv.encode(KEY_URGE, urgeVal)

        // 3. 代聊模式：不推送
        if (interactionMode == "proxy_chat") {
            return PushDecision(emptyList(), emptyList())
        }

        // 4. 风险预警或主动求助：优先推主持人，无结果时回退视频
        if (riskAlert || PushRequestKeywords.isAdvisorRequest(userMessage)) {
            val advisorCards = evaluateAdvisor(userMessage, positiveRate, false, advisorSuggestion, riskAlert)
            if (advisorCards.isNotEmpty()) {
                return PushDecision(emptyList(), advisorCards)
            }
            // Used when the advisor checks produce no card.
            val videoCards = evaluateVideo(userMessage, candidates, conversationState, config, interactionMode)
            return PushDecision(videoCards, emptyList())
        }

        // 5. 正常路径：极简视频决策（同轮不叠加主持人）
        val videoCards = evaluateVideo(userMessage, candidates, conversationState, config, interactionMode)
        if (videoCards.isNotEmpty()) {
            return PushDecision(videoCards, emptyList())
        }

        // 6. 主持人评估
        val advisorCards = evaluateAdvisor(userMessage, positiveRate, false, advisorSuggestion, riskAlert)
        return PushDecision(emptyList(), advisorCards)
    }

    /**
     * 记录视频参与事件（播放/暂停/拖拽/结束/不感兴趣）
     *
     * @return 当前反馈分类结果（feedbackType / reason / clickRate / watchRatio）
     */
    fun recordVideoEngagement(
        videoId: String,
        event: String,
        watchDurationSec: Float = 0f,
        videoDurationSec: Float = 60f
    ): Map<String, Any?> {
        // A click only bumps the persistent click counter and marks the video for this session. It
        // is not classified, so tau and the feedback counters stay as they are.
        if (event == "click") {
            mmkv.encode(KEY_TOTAL_CLICKS, mmkv.decodeInt(KEY_TOTAL_CLICKS, 0) + 1)
            videoClicked.add(videoId)
            return mapOf(
                "feedbackType" to null,
                "reason" to "click",
                "clickRate" to getClickRate()
            )
        }

        // The classifier gets both the session click mark and the stored negative streak, so
        // identical watch numbers can be classified differently.
        val videoWasClicked = videoClicked.contains(videoId)
        val consecutiveNegative = mmkv.decodeInt(KEY_CONSECUTIVE_NEGATIVE, 0)
        val result = EngagementClassifier.classify(
            event,
            watchDurationSec,
            videoDurationSec,
            videoWasClicked,
            consecutiveNegative
        )
        // The click mark is cleared only once an event has been classified, so later events for
        // the same video count as unclicked.
        if (result.feedbackType != null) {
            applyFeedback(result.feedbackType, lastDecisionConfig)
            videoClicked.remove(videoId)
        }
        // A non-positive video duration gives a ratio of 0 instead of dividing by zero.
        val ratio = if (videoDurationSec > 0) watchDurationSec / videoDurationSec else 0f
        return mapOf(
            "feedbackType" to result.feedbackType,
            "reason" to result.reason,
            "clickRate" to getClickRate(),
            "watchRatio" to ratio
        )
    }

    /**
     * 兼容旧入口：将外部直接传入的 feedbackType 映射为归一化信号
     */
    fun recordVideoFeedback(videoId: String, feedbackType: String) {
        // Legacy types are turned into synthetic watch_end events over the default 60-second
        // duration (18s is 0.3 watched, 33s is 0.55). Whether these become negative or positive is
        // up to EngagementClassifier.
        when (feedbackType) {
            "negative" -> {
                recordVideoEngagement(videoId, "watch_end", 18f)
            }
            "positive" -> {
                recordVideoEngagement(videoId, "watch_end", 33f)
            }
            "strong_negative" -> {
                recordVideoEngagement(videoId, "not_interested")
            }
            else -> recordVideoEngagement(videoId, feedbackType)
        }
    }

    fun getUrge(): Float = mmkv.decodeFloat(KEY_URGE, lastDecisionConfig.urge_initial)

    /**
     * Returns f_default_new_user until something has been pushed. After that the ratio has a floor
     * of 0.3; for example, 1 positive out of 10 exposures gives 0.1, which becomes 0.3.
     */
    fun getPositiveRate(): Float {
        val cfg = lastDecisionConfig
        val total = mmkv.decodeInt(KEY_TOTAL_EXPOSURES, 0)
        if (total == 0) {
            return cfg.f_default_new_user
        }
        val positive = mmkv.decodeInt(KEY_POSITIVE_FEEDBACKS, 0)
        return max(0.3f, positive.toFloat() / total)
    }

    fun getClickRate(): Float {
        val clicks = mmkv.decodeInt(KEY_TOTAL_CLICKS, 0)
        val total = mmkv.decodeInt(KEY_TOTAL_EXPOSURES, 0)
        // Clicks and exposures are counted separately, so this is a plain ratio of the two
        // counters, and 0 when nothing has been pushed yet.
        if (total == 0) return 0f
        return clicks.toFloat() / total
    }

    // ==================== 视频决策 ====================

    private fun evaluateVideo(
        userMessage: String,
        candidates: List<CandidateVideo>,
        conversationState: String,
        config: DecisionConfig,
        interactionMode: String = "auto"
    ): List<VideoPushCard> {
        // An explicit request skips the time cooldown, the session-message threshold, history
        // dedup and acceptance scoring.
        val isVideoRequest = PushRequestKeywords.isVideoRequest(userMessage)

        if (isVideoRequest) {
            if (candidates.isEmpty()) return emptyList()
            val fair = filterIntentMismatch(userMessage, candidates)
            // If the intent filter removes every candidate, the unfiltered list is used, so a
            // request still gets a video.
            val pool = if (fair.isEmpty()) candidates else fair
            val selected = pool.first()
            // An active push only scales urge by the decay factor, while an auto push resets it to
            // 0.
            mmkv.encode(
                KEY_URGE,
                getUrge() * config.urge_active_video_decay
            )
            markPushed(selected.video_id)
            return listOf(toVideoCard(selected, "active"))
        }

        if (candidates.isEmpty()) return emptyList()
        // This is the time-based cooldown since the last push; the message-count cooldown is
        // handled in processUserMessage.
        if (!checkCoolDown(config, interactionMode)) return emptyList()
        // 会话消息数未达门槛时不自动推送
        // Requires at least one message even if the configured minimum is 0 or negative.
        if (sessionMsgCount < Math.max(config.auto_push_min_session_msgs, 1)) {
            return emptyList()
        }

        // 意图校验
        val fair = filterIntentMismatch(userMessage, candidates)
        if (fair.isEmpty()) return emptyList()

        // 推送历史去重
        val unpushed = dedup(fair)
        if (unpushed.isEmpty()) return emptyList()

        // 计算接纳度
        val top1Sim = unpushed.first().similarity
        val now = System.currentTimeMillis()
        val lastPush = mmkv.decodeLong(KEY_LAST_PUSH_TS, 0L)
        val hasRecentPush = lastPush > 0 && now - lastPush < config.recent_push_window_ms
        // The load input can only be 0 or 1, depending on whether any push fell inside
        // recent_push_window_ms.
        val recentPushCount = if (hasRecentPush) 1 else 0

        val a = computeAcceptance(
            top1Similarity = top1Sim,
            conversationState = conversationState,
            recentPushCount5Min = recentPushCount,
            config = config,
            interactionMode = interactionMode
        )

        // n caps the pool size; 0 means the acceptance score is too low to push.
        val n = DecisionConfigResolver.mapPushCount(a, config, unpushed.size)
        if (n == 0) return emptyList()

        // No matter how large n is, only one video is pushed; n only sets how many top candidates
        // the sampler may pick from.
        val selected = pickVideoFromPool(unpushed.take(Math.min(n, unpushed.size)), config)
        if (selected == null) return emptyList()
        mmkv.encode(KEY_URGE, 0f)
        markPushed(selected.video_id)
        return listOf(toVideoCard(selected, "auto"))
    }

    /** 若用户未提及「分手/失恋」等主题，过滤掉相关视频 */
    private fun filterIntentMismatch(
        userMessage: String,
        candidates: List<CandidateVideo>
    ): List<CandidateVideo> {
        val userHasBreakup = userHasBreakupIntent(userMessage)
        // Breakup-themed videos are kept only when the message itself mentions such a topic.
        return if (userHasBreakup) candidates else candidates.filter { !isBreakupVideo(it.title) }
    }

    private fun userHasBreakupIntent(text: String): Boolean =
        BREAKUP_USER_KWS.any { text.contains(it) }

    private fun isBreakupVideo(title: String): Boolean =
        BREAKUP_VIDEO_KWS.any { title.contains(it) }

    private fun toVideoCard(candidate: CandidateVideo, pushType: String): VideoPushCard =
        VideoPushCard(
            candidate.video_id,
            candidate.title,
            candidate.cover_url,
            pushType,
            candidate.duration_sec
        )

    // ==================== Advisor 决策 ====================

    private fun evaluateAdvisor(
        userMessage: String,
        positiveRate: Float,
        hasVideoPush: Boolean,
        advisorSuggestion: Boolean,
        riskAlert: Boolean
    ): List<AdvisorPushCard> {
        val now = System.currentTimeMillis()
        val lastAdvPush = mmkv.decodeLong(KEY_LAST_ADVISOR_TS, 0L)
        val totalAdvisorPushes = mmkv.decodeInt(KEY_TOTAL_ADVISOR_COUNT, 0)
        val isAdvisorRequest = PushRequestKeywords.isAdvisorRequest(userMessage)

        if (!isAdvisorRequest && !riskAlert) {
            // Unrequested advisor pushes need at least 10 minutes (600,000 ms) since the last
            // advisor push, and are capped at 2 in total.
            if (now - lastAdvPush < 600_000L) return emptyList()
            if (totalAdvisorPushes >= 2) return emptyList()
        }

        if (riskAlert) {
            // 风险预警：跳过所有节制条件
        } else if (isAdvisorRequest) {
            mmkv.encode(KEY_LAST_ADVISOR_TS, 0L) // 强制允许
        } else {
            // Helpless phrasing needs urge of at least 0.3, while a sensitive topic alone needs at
            // least 0.7.
            val hasHelpless = HELPLESS_KEYWORDS.any { userMessage.contains(it) }
            if (hasHelpless && getUrge() >= 0.3f) {
                // 允许
            } else {
                val hasSensitive = SENSITIVE_TOPICS.any { userMessage.contains(it) }
                if (hasSensitive && getUrge() >= 0.7f) {
                    // 允许
                } else {
                    return emptyList()
                }
            }
        }

        if (hasVideoPush) return emptyList()

        mmkv.encode(KEY_LAST_ADVISOR_TS, now)
        // Pushes triggered by risk alerts do not count toward the limit of 2 unrequested pushes.
        if (!riskAlert) {
            mmkv.encode(KEY_TOTAL_ADVISOR_COUNT, totalAdvisorPushes + 1)
        }

        return listOf(
            AdvisorPushCard(
                "需要更专业的帮助？",
                "一键连线情感导师，获得1对1指导",
                "yourapp://advisor",
                if (isAdvisorRequest) "active" else "auto"
            )
        )
    }

    // ==================== 接纳度计算 ====================

    private fun computeAcceptance(
        top1Similarity: Float,
        conversationState: String,
        recentPushCount5Min: Int,
        config: DecisionConfig,
        interactionMode: String = "auto"
    ): Float {
        val weights: AWeights = config.a_weights
        // Similarity is clamped only from above; a negative similarity is passed through as it is.
        val scoreI = min(top1Similarity, 1.0f)
        // Load score is 1 minus the recent count divided by the divisor (at least 1). For example,
        // a count of 1 with divisor 2 gives 0.5, and a count of 0 always gives 1.
        val scoreL = 1.0f - min(
            recentPushCount5Min.toFloat() / Math.max(config.recent_push_load_divisor, 1), 1.0f
        )
        val cap = Math.max(config.session_msg_cap, 1)
        // The session score rises with message count up to the cap; for example, 5 messages with a
        // cap of 10 gives 0.5.
        val scoreS = min(sessionMsgCount.toFloat() / cap, 1.0f)
        val scoreU = getUrge()

        // getPositiveRate reads lastDecisionConfig, which equals config here because
        // processUserMessage stored it first.
        var a = (weights.I * scoreI
                + weights.L * scoreL
                + weights.F * getPositiveRate()
                + weights.S * scoreS
                + weights.U * scoreU)

        // A conversation state missing from the map adds nothing.
        val stateDelta = config.state_modulation[conversationState] ?: 0.0f
        a += stateDelta

        if (interactionMode == "mentor") {
            a += config.mentor_a_boost
        }

        return a
    }

    // ==================== 视频选择（强相关直出 / 软相关 Softmax）====================

    /** 强相关直接推最高分；无强相关时 Softmax 采样（τ 可随反馈调节） */
    private fun pickVideoFromPool(
        pool: List<CandidateVideo>,
        config: DecisionConfig
    ): CandidateVideo? {
        if (pool.isEmpty()) return null
        if (pool.size == 1) return pool.first()

        val top1 = pool[0]
        val top2 = pool[1]
        // The top video is taken directly only if it leads by at least 0.10. For example, 0.85
        // against 0.74 picks top1, while 0.80 against 0.75 goes to sampling.
        if (top1.similarity >= top2.similarity + 0.10f) {
            return top1
        }
        return softmaxSample(pool, config)
    }

    private fun softmaxSample(
        candidates: List<CandidateVideo>,
        config: DecisionConfig
    ): CandidateVideo? {
        if (candidates.isEmpty()) return null
        var tau = mmkv.decodeFloat(KEY_TAU, config.tau_init)
        // A stored tau of zero or below would break the division, so tau_init is used in its
        // place.
        if (tau <= 0) tau = config.tau_init

        val base = candidates.map { it.prob_base }
        val maxBase = base.maxOrNull() ?: return null
        // Subtracting the maximum keeps every exponent at or below 0. For example, prob_base 0.6
        // and 0.4 with tau 0.5 give 1 and about 0.670, which is probabilities of about 0.599 and
        // 0.401.
        val exps = base.map { exp((it - maxBase) / tau) }
        // The epsilon prevents division by zero if every exponential underflows.
        val sumExp = exps.sum() + 1e-8f
        val probs = exps.map { it / sumExp }

        val rand = Random.nextFloat()
        var cumSum = 0f
        for (i in probs.indices) {
            cumSum += probs[i]
            // Inverse-CDF sampling: the first index whose running sum reaches the random value
            // wins.
            if (rand <= cumSum) return candidates[i]
        }
        // Reached when rounding or the epsilon leaves the total slightly below the random value.
        return candidates.last()
    }

    // ==================== 去重 ====================

    private fun dedup(candidates: List<CandidateVideo>): List<CandidateVideo> {
        val history = mmkv.decodeStringSet(KEY_PUSH_HISTORY, emptySet()) ?: emptySet()
        return candidates.filter { !history.contains(it.video_id) }
    }

    private fun markPushed(videoId: String) {
        // This timestamp feeds both checkCoolDown and the recent-push window used in acceptance
        // scoring.
        mmkv.encode(KEY_LAST_PUSH_TS, System.currentTimeMillis())
        val history = (mmkv.decodeStringSet(KEY_PUSH_HISTORY, emptySet()) ?: emptySet()).toMutableSet()
        history.add(videoId)
        // History keeps at most 5 ids by removing the first element in iteration order other than the id just pushed.
        if (history.size > 5) {
            history.remove(history.first { it != videoId })
        }
        mmkv.encode(KEY_PUSH_HISTORY, history)
        // Exposures are the denominator of both getPositiveRate and getClickRate.
        mmkv.encode(KEY_TOTAL_EXPOSURES, mmkv.decodeInt(KEY_TOTAL_EXPOSURES, 0) + 1)
    }

    // ==================== 反馈处理 ====================

    private fun applyFeedback(feedbackType: String, config: DecisionConfig) {
        var tau = mmkv.decodeFloat(KEY_TAU, config.tau_init)
        if (tau <= 0) tau = config.tau_init

        when (feedbackType) {
            "positive" -> {
                // Positive feedback scales tau by tau_positive_mult, floored at tau_min. For
                // example, with a factor of 0.8, tau 1.0 becomes 0.8.
                tau = max(config.tau_min, tau * config.tau_positive_mult)
                recordFeedbackOutcome(true)
            }
            "negative" -> {
                // Negative feedback scales tau by tau_negative_mult, capped at tau_max.
                tau = min(config.tau_max, tau * config.tau_negative_mult)
                recordFeedbackOutcome(false)
            }
            "strong_negative" -> {
                // strong_negative leaves tau unchanged, but resets urge and blocks the next three
                // ordinary messages.
                mmkv.encode(KEY_URGE, 0f)
                mmkv.encode(KEY_COOL_DOWN, 3)
                recordFeedbackOutcome(false)
            }
        }
        // The value is written even for unknown feedback types, which persists a repaired default
        // tau.
        mmkv.encode(KEY_TAU, tau)
    }

    private fun recordFeedbackOutcome(isPositive: Boolean) {
        if (isPositive) {
            mmkv.encode(KEY_POSITIVE_FEEDBACKS, mmkv.decodeInt(KEY_POSITIVE_FEEDBACKS, 0) + 1)
            // Only a positive outcome ends the negative streak that the classifier receives.
            mmkv.encode(KEY_CONSECUTIVE_NEGATIVE, 0)
        } else {
            mmkv.encode(KEY_CONSECUTIVE_NEGATIVE, mmkv.decodeInt(KEY_CONSECUTIVE_NEGATIVE, 0) + 1)
        }
    }

    // ==================== 冷却 & 消息计数 ====================

    private fun checkCoolDown(
        config: DecisionConfig,
        interactionMode: String = "auto"
    ): Boolean {
        val lastPush = mmkv.decodeLong(KEY_LAST_PUSH_TS, 0L)
        // A user who has never had a push passes immediately.
        if (lastPush == 0L) return true
        val now = System.currentTimeMillis()
        return (now - lastPush) >= DecisionConfigResolver.effectiveCooldownMs(config, interactionMode)
    }

    private fun addMessage(tsMs: Long) {
        // The count lives only in memory, so a new engine instance starts again from 0.
        sessionMsgCount++
    }

    // ==================== 常量 ====================

    companion object {
        /**
         * These keys name persisted state; renaming one orphans the stored value, and the engine
         * restarts from defaults.
         */
        private const val KEY_URGE = "urge"
        private const val KEY_TAU = "tau"
        private const val KEY_COOL_DOWN = "cool_down_remain"
        private const val KEY_LAST_PUSH_TS = "last_push_ts"
        private const val KEY_PUSH_HISTORY = "push_history"
        private const val KEY_TOTAL_EXPOSURES = "total_exposures"
        private const val KEY_POSITIVE_FEEDBACKS = "positive_feedbacks"
        private const val KEY_TOTAL_CLICKS = "total_clicks"
        private const val KEY_CONSECUTIVE_NEGATIVE = "consecutive_negative"
        private const val KEY_LAST_ADVISOR_TS = "last_advisor_push_ts"
        private const val KEY_TOTAL_ADVISOR_COUNT = "total_advisor_push_count"

        /**
         * All keyword lists are matched by plain substring containment on the raw text.
         */
        private val HELPLESS_KEYWORDS = listOf("帮不了我", "还是不行", "没用", "怎么办啊", "我崩溃了", "救救我")
        private val SENSITIVE_TOPICS = listOf("分手", "离婚", "冷暴力", "出轨")

        private val BREAKUP_USER_KWS = listOf("分手", "失恋", "前任", "离婚", "挽回", "被甩", "放弃了", "抛弃")
        private val BREAKUP_VIDEO_KWS = listOf("失恋", "分手", "前任", "挽回", "放下前任", "自我重建")

    }
}
