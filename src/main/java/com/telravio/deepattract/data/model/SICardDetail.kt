/*
 * Models one card as nullable fields: ids, status and timestamps, free-text inputs, three
 * attachment lists and the nested analysis report.
 */
package com.telravio.deepattract.data.model

import java.util.Date

/**
 * All fields are nullable without defaults, so each must be null-checked before use.
 */
data class SICardDetail(
    val cardId:Long?,
    val userId:Long?,
    val status:String?,
    val createAt: Date?,
    val analyzeFinishAt: Date?,
    val errorMessage:String?,
    val archiveId: Long?,
    val archiveName: String?,
    val profileSummary: String?,
    val chatSummary: String?,
    val userQuestions: String?,
    val scenario: String?,
    val emotionalState: String?,
    val stuckProblems: String?,
    val selfDescription: String?,
    val photos: List<DaAttachment>?,
    val momentsScreenshots: List<DaAttachment>?,
    val chatScreenshots: List<DaAttachment>?,
    val reportData: SICardAnalyzeReportDetail?
)
