package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ArchiveVO
import com.telravio.deepattract.data.model.DictData

/**
 * Starts from a blank ArchiveVO; every option list stays empty until the state is copied with
 * loaded entries.
 */
data class CreateArchiveUiState(
    val data: ArchiveVO = ArchiveVO(),
    val archive_age: List<DictData> = emptyList(),
    val archive_profession: List<DictData> = emptyList(),
    val archive_stage: List<DictData> = emptyList(),
    val archive_know_duration: List<DictData> = emptyList(),
    val archive_know_style: List<DictData> = emptyList(),
    val archive_meet: List<DictData> = emptyList(),
    val archive_question: List<DictData> = emptyList(),
)
