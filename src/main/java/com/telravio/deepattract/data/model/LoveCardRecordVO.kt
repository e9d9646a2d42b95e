/*
 * Immutable record tying a card and user to an archive plus text fields; createAt is parsed as a
 * Date while analyzeFinishAt stays a String.
 */
package com.telravio.deepattract.data.model

import java.util.Date

data class LoveCardRecordVO(
    val cardId: Long,
    val userId: Long,
    val status: String,
    val createAt: Date,
    val analyzeFinishAt: String,
    val archiveId: Long,
    val archiveName: String,
    val profileSummary: String,
    val scenario: String,
    val emotionalState: String
)
