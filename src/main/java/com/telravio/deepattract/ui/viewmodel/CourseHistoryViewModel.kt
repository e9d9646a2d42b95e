/*
 * Backs the course-history screen, keeping list, edit mode, multi-select ids and the open drawer
 * item in one StateFlow of CourseCollectUiState. List loads and hides go through requestHttp and
 * write results back with update. Selection is a mutable state list of courseIds, sometimes edited
 * in place rather than replaced.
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

class CourseHistoryViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(CourseCollectUiState())
    val uiState: StateFlow<CourseCollectUiState> = _uiState.asStateFlow()

    /**
     * true fills the selection with the courseId of every course in the current list; false swaps
     * in a new empty list.
     */
    fun allSelectChange(check: Boolean) {
        if (check) {
            _uiState.update {
                it.copy(selectedList = it.list.map { course ->
                    course.courseId
                }.toMutableStateList())
            }
        } else {
            _uiState.update {
                it.copy(selectedList = mutableStateListOf())
            }
        }
    }

    /**
     * Toggling edit mode in either direction also clears the selection, so chosen ids never carry
     * over between modes.
     */
    fun changeMode() {
        _uiState.update {
            it.copy(editable = !it.editable, selectedList = mutableStateListOf())
        }
    }

    /**
     * A null data payload becomes an empty list.
     */
    fun loadList() {
        requestHttp(apiFun = {
            RetrofitClient.apiService.listCourseRecord(
                null, null, null, null, true, null, 0
            )
        }, okFun = { data ->
            _uiState.update {
                it.copy(list = data ?: listOf())
            }
        })

    }

    /**
     * Edits the current selection list in place instead of copying the state, so the StateFlow
     * value itself is not replaced.
     */
    fun selectChange(course: Course) {
        if (_uiState.value.selectedList.contains(course.courseId)) {
            _uiState.value.selectedList.remove(course.courseId)
        } else {
            _uiState.value.selectedList.add(course.courseId)
        }
    }

    /**
     * On success the id is dropped from the selection and items equal to course are filtered out
     * locally, with no reload.
     */
    fun hide(course: Course) {
        requestHttp(
            apiFun = {
                RetrofitClient.apiService.hideCourseRecord(listOf(course.courseId))
            }, okFun = {
                _uiState.value.selectedList.remove(course.courseId)
                _uiState.update {
                    it.copy(list = it.list.filter { item ->
                        item != course

                    })
                }
            })
    }

    /**
     * With nothing selected, this only leaves edit mode and sends no request.
     */
    fun batchHide() {
        if (_uiState.value.selectedList.isEmpty()) {
            _uiState.update {
                it.copy(editable = false)
            }
            return
        }
        // After the hide succeeds, edit mode is left and the whole list is fetched again through
        // loadList.
        requestHttp(
            apiFun = {
                RetrofitClient.apiService.hideCourseRecord(_uiState.value.selectedList)
            }, okFun = {
                _uiState.update {
                    it.copy(editable = false)
                }
                loadList()
            })
    }

    fun changeDrawItem(item: Course) {
        _uiState.update {
            it.copy(openDrawItem = item)
        }
    }
}
