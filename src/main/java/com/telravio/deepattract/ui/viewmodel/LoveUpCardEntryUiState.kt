/*
 * Entry screen state holding an unlock flag and the latest SIC and RC records, each with its own
 * loading flag.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.LoveCardRecordVO

data class LoveUpCardEntryUiState(
    val isUnlock: Boolean? = null,
    val lastSIC: LoveCardRecordVO? = null,
    val sicLoading: Boolean = false,
    val lastRC: LoveCardRecordVO? = null,
    val rcLoading: Boolean = false
)
