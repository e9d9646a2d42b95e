/*
 * Keeps the state of the collected-courses list. It loads the list from the API, tracks which
 * course IDs are selected in edit mode, and removes courses one at a time or as a batch. All
 * changes go through the uiState flow, with one exception: selectedList is a Compose state list
 * that selectChange and unCollect change in place, while allSelectChange and changeMode replace
 * it.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.toMutableStateList
import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class CourseCollectViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(CourseCollectUiState())
    val uiState: StateFlow<CourseCollectUiState> = _uiState.asStateFlow()


    /**
     * Checked fills the selection with every listed course ID, so three courses give three IDs;
     * unchecked empties it.
     */
    fun allSelectChange(check: Boolean) {
        _uiState.update {
            it.copy(
                selectedList = (if (check) {
                    it.list.map { item -> item.courseId }
                } else {
                    listOf()
                }).toMutableStateList()
            )
        }
    }

    /**
     * Toggling edit mode always starts with an empty selection.
     */
    fun changeMode() {
        _uiState.update {
            it.copy(editable = !it.editable, selectedList = mutableStateListOf())
        }
    }

    /**
     * A null result is stored as an empty list.
     */
    fun loadList() {
        requestHttp(
            {
                RetrofitClient.apiService.listCourseCollect(loadAttachments = true)
            }, okFun = { result ->
                _uiState.update { it.copy(list = result ?: emptyList()) }
            })
    }

    fun selectChange(course: Course) {
        if (_uiState.value.selectedList.contains(course.courseId)) {
            _uiState.value.selectedList.remove(course.courseId)
        } else {
            _uiState.value.selectedList.add(course.courseId)
        }

    }

    /**
     * The flag 0 is the uncollected state, the same value CourseDetailViewModel.collect sends when
     * un-collecting. On success the ID leaves the selection, and entries equal to the course leave
     * the list.
     */
    fun unCollect(course: Course) {
        requestHttp(
            {
                RetrofitClient.apiService.collectCourse(course.courseId, 0)
            },
            okFun = {
                _uiState.value.selectedList.remove(course.courseId)
                _uiState.update { state ->
                    state.copy(list = state.list.filter { it != course })
                }
            }
        )
    }

    /**
     * With nothing selected, no request is made and edit mode just closes; otherwise the whole
     * list is reloaded after the batch request succeeds.
     */
    fun batchUnCollect() {
        if (_uiState.value.selectedList.isEmpty()) {
            _uiState.update {
                it.copy(editable = false)
            }
            return
        }
        requestHttp(
            {
                RetrofitClient.apiService.batchCollectCourse(0, list = _uiState.value.selectedList)
            },
            okFun = {
                _uiState.update {
                    it.copy(editable = false)
                }
                loadList()
            }
        )
    }

    fun changeDrawItem(item: Course) {
        _uiState.update {
            it.copy(openDrawItem = item)
        }
    }

    fun changeTab(tab: String) {
        _uiState.update {
            it.copy(tab = tab)
        }
    }
}
