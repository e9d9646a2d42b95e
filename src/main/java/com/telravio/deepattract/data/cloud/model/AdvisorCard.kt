package com.telravio.deepattract.data.cloud.model

/**
 * 建议卡。
 */
data class AdvisorCard(
    val title: String,
    val subtitle: String,
    val link: String,
    val trigger: String = "auto"   // 默认为 auto
)
