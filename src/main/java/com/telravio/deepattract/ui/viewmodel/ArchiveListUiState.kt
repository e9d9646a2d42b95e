/*
 * Holds archive-list screen state: loaded archives, selected ids in a Compose-observed list, and
 * edit mode.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.compose.runtime.mutableStateListOf
import com.telravio.deepattract.data.model.ArchiveVO

/**
 * 档案列表 UI 状态
 */
data class ArchiveListUiState(
    val list: List<ArchiveVO>? = null,
    val selectedList: MutableList<Long> = mutableStateListOf(),
    val editModel: Boolean = false,
) {
    fun allSelected(): Boolean{
        // Compares counts only; an empty list is never all selected, and a null list matches zero
        // selections.
        return if (list == null || list.isNotEmpty()){
            selectedList.size == (list?.size ?: 0)
        }else{
            false
        }
    }
}
