/*
 * Holds the help screen's state: loaded documents, category dictionary entries and the selected
 * category code.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.DictData
import com.telravio.deepattract.data.model.HelpDocVO

data class HelpUiState(
    val helpDocList: List<HelpDocVO> = emptyList(),
    val helpDocClassifyList: List<DictData> = emptyList(),
    val currentClassifyCode: String = ""
)
