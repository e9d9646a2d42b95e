/*
 * Loads a paid order by its number, then fetches the single course or course classify that the
 * order points to, merging each result into one state flow. The order request comes first, because
 * its rid and productType decide the second request. Each okFun applies copy to the current state,
 * so fields from both calls build up together.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.Course
import com.telravio.deepattract.data.model.CourseClassify
import com.telravio.deepattract.data.model.OrderVO
import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class CoursePaySuccessViewModel : BaseViewModel() {
    private val _uiState = MutableStateFlow(CoursePaySuccessUiState())
    val uiState: StateFlow<CoursePaySuccessUiState> = _uiState.asStateFlow()

    fun loadOrderAndCourse(orderNo: String) {
        requestHttp({ RetrofitClient.apiService.queryOrder(orderNo) }, okFun = { order: OrderVO? ->
            _uiState.update { it.copy(orderVO = order, productType = order?.productType ?: "") }
            if (order?.rid != null) {
                // Runs only when the order carries a rid; the product type comes from the order
                // itself.
                loadCourseOrClassify(order.rid.toLong(), order.productType)
            }
        })
    }

    private fun loadCourseOrClassify(
        rid: Long,
        productType: String?,
    ) {
        // "course_all" and unknown types start no second request, so productName uses the fixed
        // label or stays empty.
        when (productType) {
            "course_single" -> {
                requestHttp({ RetrofitClient.apiService.getCourse(rid) }, okFun = { course: Course? ->
                    _uiState.update { it.copy(singleCourse = course) }
                })
            }
            "course_classify" -> {
                requestHttp({ RetrofitClient.apiService.getCourseClassifyById(rid) }, okFun = { classify: CourseClassify? ->
                    _uiState.update { it.copy(classify = classify) }
                })
            }
        }
    }
}
