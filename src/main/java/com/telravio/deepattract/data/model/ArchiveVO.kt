/*
 * Holds one archive record with its analyses and derives display strings from it. Every helper
 * reads only the constructor values and changes nothing.
 */
package com.telravio.deepattract.data.model

data class ArchiveVO(
    val archiveId: Long? = null,
    val userId: Long? = null,
    val name: String = "",
    val ageRange: String = "",
    val profession: String = "",
    val relationStatus: String = "",
    val knowDuration: String = "",
    val knowStyle: String = "",  // 认识形式
    val otherKnowStyle: String = "",  // 自定义展示用
    val meet: String = "",
    val isDef: Boolean? = null,
    val currentQuestion: String = "",
    val customQuestion: String = "",
    val lastAnalyzeId: Long? = null,
    val status: String = "normal",
    val createAt: String? = null,
    val analyzeFinishAt: String? = null,
    val updateAt: String? = null,
    val avatar: DaAttachment? = null,
    val lastAnalyze: ArchiveAnalyze? = null,
    val analyzeList: List<ArchiveAnalyze>? = null
) {
    /**
     * Keeps only analyses whose scoreFinal is above zero. A null score counts as 0 and is dropped,
     * and a null list gives an empty list.
     */
    fun effectiveHistory(): List<ArchiveAnalyze> = analyzeList?.filter { (it.scoreFinal ?: 0) > 0 } ?: emptyList()

    /**
     * Uses the custom text only when knowStyle is exactly "其他".
     */
    fun getKnowStyleOrOther(): String = if (knowStyle == "其他") otherKnowStyle else knowStyle
    /**
     * Returns stageName only for a completed last analysis, or empty if that name is null. Any
     * other status, or no analysis at all, gives the fixed placeholder.
     */
    fun getAnalyzeResultLabel(): String = if (lastAnalyze?.status == "completed") lastAnalyze.stageName ?: "" else "暂无结果"
    fun getAnalyzeStatusLabel(): String = when {
        lastAnalyze == null -> "无分析数据"
        else -> lastAnalyze.girlProfileObj?.type ?: "-"
    }

    /**
     * Blank parts are skipped, so "25-30", "" and "1年" give "25-30 | 1年".
     */
    fun getArchiveInfoStr(): String = listOf(ageRange, profession, knowDuration).filter { it.isNotBlank() }.joinToString(" | ")
}
