/*
 * Form state with three dictionary option lists and the SubmitSICData to send, all starting empty
 * or at their defaults.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.DictData
import com.telravio.deepattract.data.model.SubmitSICData

data class LoveUpSICFormUiState(
    val sic_problems: List<DictData> = listOf(),
    val sic_scenario: List<DictData> = listOf(),
    val sic_emotional_state: List<DictData> = listOf(),

    val submitData: SubmitSICData = SubmitSICData(),
)
