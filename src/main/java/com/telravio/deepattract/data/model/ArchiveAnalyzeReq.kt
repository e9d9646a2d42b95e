/*
 * Pairs one archive id with a list of DaAttachment items.
 */
package com.telravio.deepattract.data.model

data class ArchiveAnalyzeReq(
    val archiveId: Long,
    val attachments: List<DaAttachment>
)
