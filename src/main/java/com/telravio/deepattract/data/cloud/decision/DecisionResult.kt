package com.telravio.deepattract.data.cloud.decision

import com.telravio.deepattract.data.cloud.model.AdvisorCard
import com.telravio.deepattract.data.cloud.model.PushVideoCard

/**
 * 决策结果模型。
 *
 * - videos: 返回的视频卡片列表
 * - advisor: 建议卡（可为 null）
 */
data class DecisionResult(
    val videos: List<PushVideoCard> = emptyList(),
    val advisor: AdvisorCard? = null
)
