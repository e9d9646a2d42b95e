package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.ArchiveVO
import com.telravio.deepattract.data.model.DictData

/**
 * Starts from an ArchiveVO built with ten null arguments and a final false; every option list
 * stays empty until the state is copied with loaded entries.
 */
data class CreateArchiveUiState(
    val data: ArchiveVO = ArchiveVO(
        null, null, null, null, null, null, null, null, null, null, false
    ),
    val archive_age: List<DictData> = emptyList(),
    val archive_profession: List<DictData> = emptyList(),
    val archive_stage: List<DictData> = emptyList(),
    val archive_know_duration: List<DictData> = emptyList(),
    val archive_know_style: List<DictData> = emptyList(),
    val archive_meet: List<DictData> = emptyList(),
    val archive_question: List<DictData> = emptyList(),
)
