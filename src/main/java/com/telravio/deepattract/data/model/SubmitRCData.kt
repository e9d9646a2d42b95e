package com.telravio.deepattract.data.model

// ---- Submit RC ----
data class SubmitRCData(
    val archiveId: Long
)
