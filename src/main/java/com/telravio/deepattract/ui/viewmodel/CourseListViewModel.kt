/*
 * Keeps the course list screen's state in one StateFlow of CourseListUiState and changes it mostly
 * by copying the state inside update. Construction starts loading the course prices, the course
 * categories and the saved search history. Search text goes into the state through searchChange,
 * and performSearch saves it to history and then fetches the pro course list.
 * updateProClassifyInfo reads both the category list and the pro course list, so it gives groups
 * only after both have loaded. The tab list and the grouped list are edited in place, not swapped
 * for a new state.
 */
package com.telravio.deepattract.ui.viewmodel

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.viewModelScope
import com.telravio.deepattract.data.local.DataStoreManager
import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CourseListViewModel(
    application: Application
) : BaseAndroidViewModel(application) {

    private val _uiState = MutableStateFlow(CourseListUiState())
    val uiState: StateFlow<CourseListUiState> = _uiState.asStateFlow()

    /**
     * Reads and writes the saved search history list for this screen.
     */
    private val dataStoreManager = DataStoreManager(application)

    /**
     * loadSearchHistory runs in a launched coroutine, so the history is not yet in the state when
     * init returns.
     */
    init {
        loadAllCoursePrice()
        loadCourseClassify()
        loadSearchHistory()
    }

    fun searchChange(text: String) {
        _uiState.update { it.copy(search = text) }
    }

    /**
     * A blank or whitespace-only keyword is not saved, but the list still reloads, and loadList
     * sends the untrimmed search text.
     */
    fun performSearch() {
        val keyword = _uiState.value.search.trim()
        if (keyword.isNotEmpty()) {
            addToSearchHistory(keyword)
        }
        loadList()
    }

    private fun loadSearchHistory() {
        viewModelScope.launch {
            val history = dataStoreManager.getSearchHistory()
            _uiState.update { it.copy(searchHistory = history) }
        }
    }

    /**
     * Copies the history from the current state when the coroutine runs, so its result depends on
     * the history already having loaded.
     */
    private fun addToSearchHistory(keyword: String) {
        viewModelScope.launch {
            val current = _uiState.value.searchHistory.toMutableList()
            // Removing first moves a repeated keyword to the front, so it is never stored twice:
            // with [a, b, c], searching b gives [b, a, c].
            current.remove(keyword)
            current.add(0, keyword)
            // Keep at most 10 entries
            if (current.size > 10) {
                // With 11 entries after the insert, subList(10, 11).clear() drops the oldest one
                // and leaves 10.
                current.subList(10, current.size).clear()
            }
            // Saves to disk before updating the state, so both end up holding the same list.
            dataStoreManager.saveSearchHistory(current)
            _uiState.update { it.copy(searchHistory = current) }
        }
    }

    fun clearSearchHistory() {
        viewModelScope.launch {
            dataStoreManager.saveSearchHistory(emptyList())
            _uiState.update { it.copy(searchHistory = emptyList()) }
        }
    }

    fun changeTab(index: Int) {
        _uiState.update { it.copy(selectTab = index) }
    }

    /**
     * A null result becomes an empty list, and the category tabs are appended to classifyTabList
     * in place rather than replaced.
     */
    fun loadCourseClassify() {
        requestHttp(
            apiFun = { RetrofitClient.apiService.listCourseClassify(true , true) },
            okFun = { list ->
                _uiState.update { it.copy(classifyList = list ?: emptyList()) }
                _uiState.value.classifyTabList.addAll(list?.map { SelectTab.Classify(it) }?.toList() ?: emptyList())
            }
        )
    }


    /**
     * Sends three separate requests without the loading flag, and each fills only its own price
     * field, so they can finish in any order.
     */
    fun loadAllCoursePrice() {
        // 永久用户类型课程价格
        requestHttp(
            apiFun = {
                RetrofitClient.apiService.getSysParam("business:course:pricepermanent")
            },
            loading = false,
            okFun = { price ->
                _uiState.update { it.copy(allCoursePrice = price) }
            }
        )

        // 3月用户类型课程价格
        requestHttp(
            apiFun = {
                RetrofitClient.apiService.getSysParam("business:course:price3month")
            },
            loading = false,
            okFun = { price ->
                _uiState.update { it.copy(allCoursePrice3Month = price) }
            }
        )

        // 3天用户类型课程价格
        requestHttp(
            apiFun = {
                RetrofitClient.apiService.getSysParam("business:course:price3day")
            },
            loading = false,
            okFun = { price ->
                _uiState.update { it.copy(allCoursePrice3Day = price) }
            }
        )
    }

    /**
     * Fetches pro = 1 courses with attachments and replaces allProCourseList, with null becoming
     * empty; it does not regroup the courses by itself.
     */
    fun loadList() {
        requestHttp(
            apiFun = {
                RetrofitClient.apiService.listCourse(
                    search = _uiState.value.search,
                    loadAttachments = true,
                    pro = 1
                )
            },
            loading = false,
            okFun = { list ->
                _uiState.update { it.copy(allProCourseList = list ?: emptyList()) }
            }
        )
    }

    /**
     * 更新项目课程分类数据
     */
    fun updateProClassifyInfo() {
        val listState = _uiState.value

        // If either list is empty, the grouped list is reset to an empty one.
        if (listState.allProCourseList.isNotEmpty() && listState.classifyList.isNotEmpty()) {
            // 第一步：对 allProCourseList 按分类ID分组
            val groupedCourses = listState.allProCourseList.groupBy { it.classify }

            // 第二步：根据分类列表构建 ProClassifyListItem 列表
            val proClassifyList =  listState.classifyList.map { classify ->
                val courses = groupedCourses[classify.courseClassifyId] ?: emptyList()
                // Keeps the order of classifyList, and drops courses whose category id matches no
                // category: with A(pro 1, 2 courses), B(pro 0), C(pro 1, none), only A is kept.
                ProClassifyListItem(
                    classify = classify,
                    courseList = courses
                )
            }.filter { it.classify.proClassify == 1 && it.courseList.isNotEmpty() }.toMutableStateList()

            // 第三步：更新 UI 状态
            _uiState.update { state ->
                state.copy(proClassifyList = proClassifyList)
            }
        } else {
            // 列表为空时，清空 proClassifyList
            _uiState.update {
                it.copy(
                    proClassifyList = mutableStateListOf()
                )
            }
        }
    }


    /**
     * 根据索引更新单个 ProClassifyListItem 的展开状态
     */
    fun changeOpenState(item: ProClassifyListItem, idx: Int, state: Boolean) {
        val listState = _uiState.value
        // Writes straight into the state's list without update, so the screen only sees the change
        // because it is a snapshot state list; idx must be a valid index of that list.
        listState.proClassifyList[idx] = item.copy(
            opened = state
        )
    }


    /**
     * The All tab sends no category filter, while any other tab sends its category id; banner and
     * recommended are sent as 0. Results go to the callback rather than into the state, with null
     * becoming empty.
     */
    fun listByTab(tab: SelectTab, function: (List<Course>) -> Unit) {
        requestHttp(
            apiFun = {
                // 使用 when 表达式更清晰
                val secondClassifyId = when (tab) {
                    is SelectTab.All -> null
                    else -> (tab as SelectTab.Classify).classify.courseClassifyId
                }
                RetrofitClient.apiService.listCourse(
                    search = _uiState.value.search,
                    classify = secondClassifyId,
                    banner = 0,
                    recommended = 0,
                    loadAttachments = true,
                )
            },
            loading = false,
            okFun = { list ->
                function(list ?: emptyList())
            }
        )
    }
}
