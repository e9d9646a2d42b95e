/*
 * Screen state for an archive analysis result, where data is null until loaded.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ArchiveAnalyze

data class ArchiveAnalyzeResultUiState(
    val data: ArchiveAnalyze? = null
)
