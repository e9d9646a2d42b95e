/*
 * Wraps a single nullable rapport value, so callers must handle its absence.
 */
package com.telravio.deepattract.data.model

data class RCardAnalyzeReportDetail(
    val rapport: RCRapport?
)
