/*
 * Carries one archive analysis: nullable scores and texts, nested earlier analyses in historyList
 * and a GirlProfile, with effectiveHistory filtering that nested list.
 */
package com.telravio.deepattract.data.model

/**
 * Only the ids and status are non-null; history scores [null, 0, 72] keep only the 72 entry.
 */
data class ArchiveAnalyze(
    val analyzeId: Long,
    val userId: Long,
    val archiveId: Long,
    val analyzeResult: String?,
    val analyzeResultLabel: String?,
    val resultDesc: String?,
    val scoreFinal: Int?,
    val scoreReply: Int?,
    val scoreMood: Int?,
    val scoreIntend: Int?,
    val risk: String?,
    val nextSuggest: String?,
    val createAt: String?,
    val status: String,
    val analyzeFinishAt: String?,
    val replyOptions: String?,
    val stageName: String?,

    val analyzeTimeFormat: String? = null,
    val stageDescr: String?,
    val historyList: List<ArchiveAnalyze>?,
    val girlProfileObj: GirlProfile?,
) {
    /** 略过 `scoreFinal` 为空或 `<=0` 的批次 */
    fun effectiveHistory(): List<ArchiveAnalyze> =
        historyList?.filter { (it.scoreFinal ?: 0) > 0 } ?: emptyList()
}
