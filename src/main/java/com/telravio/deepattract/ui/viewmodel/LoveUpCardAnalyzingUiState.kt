/*
 * Holds an optional card record, null by default, and a Double progress that starts at 0.0.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.LoveCardRecordVO

data class LoveUpCardAnalyzingUiState(
    val data: LoveCardRecordVO? = null,
    val progress: Double = 0.0
)
