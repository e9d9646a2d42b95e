/*
 * Pairs a DictData list, empty by default, with a SubmitFeedbackVO built from its no-argument
 * constructor.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.DictData
import com.telravio.deepattract.data.model.SubmitFeedbackVO

data class FeedbackUiState(
    val typeList: List<DictData> = emptyList(),
    val data: SubmitFeedbackVO = SubmitFeedbackVO()
)
