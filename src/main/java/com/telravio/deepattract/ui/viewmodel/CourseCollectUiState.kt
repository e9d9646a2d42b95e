/*
 * Immutable state for the course favourites screen, holding edit mode, the current tab, the loaded
 * courses, the card whose delete drawer is open, and the ids picked for batch actions.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.compose.runtime.mutableStateListOf
import com.telravio.deepattract.data.model.Course

/**
 * 课程收藏相关的界面状态。
 */
data class CourseCollectUiState(
    /** 是否处于多选编辑模式 */
    val editable: Boolean = false,
    val tab: String = "全部",
    /** 课程列表 */
    val list: List<Course> = emptyList(),
    /** 左滑展开删除条的卡片 */
    val openDrawItem: Course? = null,
    /** 批量选择的卡片 id */
    val selectedList: MutableList<Long> = mutableStateListOf(),
){
    /**
     * Compares counts only, so three courses with three selected ids gives true, while an empty
     * list always gives false.
     */
    fun allSelected(): Boolean = list.isNotEmpty() && selectedList.size == list.size
}
