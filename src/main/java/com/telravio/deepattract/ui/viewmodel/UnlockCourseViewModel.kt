/*
 * Drives the course unlock screen. setUnlockInfo loads a single course, a course series, or the
 * pro course list with three pass prices, and fills two flows: uiState with the loaded content,
 * and buyInfoState with what the buy button shows and submits. prePayment builds an order from
 * type in uiState and rid and payType in buyInfoState, then stores the returned pay parameters in
 * prepayBody. After the payment SDK reports back, onPayEnd polls the order status and records the
 * outcome in waitPaymentResult, which confirmResult sets back to 0.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.telravio.deepattract.data.model.CreateOrderRequest
import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 解锁课程 ViewModel
 */
class UnlockCourseViewModel : BaseViewModel() {

    // 解锁页面状态
    private val _uiState = MutableStateFlow(UnlockCourseUiState())
    /**
     * Holds the loaded content and the selected pass; changeBuyType reads the pass prices here and
     * prePayment reads type here.
     */
    val uiState: StateFlow<UnlockCourseUiState> = _uiState.asStateFlow()

    // 购买信息状态
    private val _buyInfoState = MutableStateFlow(BuyCourseInfo())
    /**
     * waitPaymentResult codes as set in onPayEnd: 0 idle or closed, 1 waiting, 2 success, 3
     * failed, 4 cancelled.
     */
    val buyInfoState: StateFlow<BuyCourseInfo> = _buyInfoState.asStateFlow()

    /**
     * 设置解锁信息
     */
    fun setUnlockInfo(type: String, id: Long) {
        // type is kept because prePayment sends it as productType.
        _uiState.update { it.copy(type = type, id = id) }

        // 根据类型获取课程或系列信息
        when (type) {
            "course_single" -> {
                // 获取单节课程信息
                requestHttp(
                    apiFun = { RetrofitClient.apiService.getCourse(id) },
                    okFun = { course ->
                        _uiState.update { it.copy(singleCourse = course) }
                        // 设置解锁本节课信息
                        val price = course?.price ?: ""
                        _buyInfoState.update {
                            // A null course or null price leaves price as an empty string, so the
                            // button still renders.
                            it.copy(
                                price = price,
                                subtitle = "永久观看本节课程",
                                btnText = "解锁本节课",
                                rid = course?.courseId.toString()
                            )
                        }
                    }
                )
            }
            "course_classify" -> {
                // 获取系列课程信息
                requestHttp(
                    apiFun = { RetrofitClient.apiService.getCourseClassifyById(id = id, loadPro = true, loadDescr = true) },
                    okFun = { classify ->
                        _uiState.update { it.copy(classify = classify) }
                        // 设置解锁本系列信息
                        val price = classify?.price ?: ""
                        _buyInfoState.update {
                            // Same shape as the single course case, but rid comes from the series
                            // id.
                            it.copy(
                                price = price,
                                subtitle = "永久观看本系列课程",
                                btnText = "解锁本系列",
                                rid = classify?.courseClassifyId.toString()
                            )
                        }
                    }
                )
            }
            else -> {
                // 获取所有课程列表（用于全课购)
                requestHttp(
                    apiFun = { RetrofitClient.apiService.listCourse(loadAttachments = true, pro = 1) },
                    okFun = { courses ->
                        _uiState.update { it.copy(allProCourse = courses ?: emptyList()) }
                    }
                )
                // 获取永久通行证价格
                requestHttp(
                    apiFun = { RetrofitClient.apiService.getSysParam("business:course:pricepermanent") },
                    loading = false,
                    okFun = { price ->
                        _uiState.update { it.copy(allCoursePrice = price) }
                        // id == 1 时切换到永久通行证
                        if (id == 1L) {
                            // The three price requests run independently, and each one calls
                            // changeBuyType only for its own id. The selected pass therefore reads
                            // its price after that price has been stored; for example, id 1
                            // switches inside the permanent price callback.
                            changeBuyType(1)
                        }
                    }
                )
                // 获取三个月通行证价格
                requestHttp(
                    apiFun = { RetrofitClient.apiService.getSysParam("business:course:price3month") },
                    loading = false,
                    okFun = { price ->
                        _uiState.update { it.copy(allCoursePrice3Month = price) }
                        // id == 0 时切换到三个月通行证
                        if (id == 0L) {
                            // With id 0, the three month pass is selected once its price is
                            // stored.
                            changeBuyType(0)
                        }
                    }
                )
                // 获取三天通行证价格
                requestHttp(
                    apiFun = { RetrofitClient.apiService.getSysParam("business:course:price3day") },
                    loading = false,
                    okFun = { price ->
                        _uiState.update { it.copy(allCoursePrice3Day = price) }
                        // id == 2 时切换到三天通行证
                        if (id == 2L) {
                            // If id is not 0, 1 or 2, no callback calls changeBuyType, so
                            // buyInfoState keeps its defaults until the user picks a pass.
                            changeBuyType(2)
                        }
                    }
                )
            }
        }
    }

    /**
     * 切换支付方式
     */
    fun changePayType(type: String) {
        // Only payType changes; price, rid and the payment state are kept.
        _buyInfoState.update { info ->
            info.copy(
                payType = type,
            )
        }
    }

    /**
     * 检查协议同意状态
     */
    fun checkAgreementChange(agreed: Boolean) {
        // Only the agreement flag changes; prePayment does not read it.
        _buyInfoState.update { it.copy(checkAgreement = agreed) }
    }

    /**
     * 切换购买参数
     */
    fun changeBuyType(buyType: Int) {
        // allBuyType is stored first. The price is then read from uiState as it is at call time,
        // so a pass whose price has not loaded yet gets an empty price.
        _uiState.update { it.copy(allBuyType = buyType) }
        // 更新价格和标题
        when (buyType) {
            // For passes, rid carries the buy type itself: "1" permanent, "2" three days and "0"
            // three months. prePayment sends it as rid.
            1 -> { // 永久通行证
                // For example, buyType 1 takes price from allCoursePrice and sets rid to "1".
                _buyInfoState.update {
                    it.copy(
                        price = _uiState.value.allCoursePrice ?: "",
                        subtitle = "永久开通通行证",
                        btnText = "解锁永久通行证",
                        rid = buyType.toString()

                    )
                }
            }
            // With buyType 2, price comes from allCoursePrice3Day and rid is "2".
            2 -> { // 3天通行证
                _buyInfoState.update {
                    it.copy(
                        price = _uiState.value.allCoursePrice3Day ?: "",
                        subtitle = "开通3天通行证",
                        btnText = "解锁3天通行证",
                        rid = buyType.toString()
                    )
                }
            }
            else -> { // 3个月通行证 (buyType == 0)
                // Every value other than 1 or 2 ends up here, and rid is that value's text. For
                // example, 0 gives rid "0" with the three month price.
                _buyInfoState.update {
                    it.copy(
                        price = _uiState.value.allCoursePrice3Month ?: "",
                        subtitle = "开通3个月通行证",
                        btnText = "解锁3个月通行证",
                        rid = buyType.toString()
                    )
                }
            }
        }
    }

    /**
     * 发起支付
     */
    fun prePayment() {
        // 创建订单
        requestHttp(
            apiFun = {
                RetrofitClient.apiService.createAndPay(
                    CreateOrderRequest(
                        productType = _uiState.value.type,
                        rid = _buyInfoState.value.rid,
                        payType = _buyInfoState.value.payType,
                        buyType = "user_pay"
                    )
                )
            },
            okFun = { payParams ->
                _buyInfoState.update { it.copy(prepayBody = payParams) }
            }
        )
    }

    /**
     * 支付结束回调
     */
    fun onPayEnd(orderNo: String, success: Boolean) {
        // A failed payment only shows a message and does not change waitPaymentResult.
        if (!success) {
            // Nothing else changes, so a waiting dialog opened earlier stays as it was.
            alertMessage("支付失败")
            return
        }
        // 设置支付中状态
        _buyInfoState.update { it.copy(waitPaymentResult = 1) }

        // 启动异步查询支付状态
        viewModelScope.launch {
            // With one second between attempts, the loop gives up after roughly 20 seconds plus
            // the time the queries take.
            val maxRetries = 20
            var retryCount = 0

            // Each pass runs one query. A terminal status ends the coroutine, and any other status
            // waits one second and counts as one attempt.
            while (retryCount < maxRetries) {
                try {
                    val result = RetrofitClient.apiService.queryOrder(orderNo)
                    if (result.isSuccess) {
                        // A null data or null status falls through to the else branch and is
                        // treated as still pending.
                        val orderStatus = result.data?.status
                        when (orderStatus) {
                            "success" -> {
                                // 支付成功
                                _buyInfoState.update { it.copy(waitPaymentResult = 2) }
                                // Returning from launch skips the timeout handling below.
                                return@launch
                            }
                            "failed" -> {
                                // 支付失败
                                _buyInfoState.update { it.copy(waitPaymentResult = 3) }
                                return@launch
                            }
                            "cancelled" -> {
                                // 已取消
                                _buyInfoState.update { it.copy(waitPaymentResult = 4) }
                                return@launch
                            }
                            else -> {
                                // 继续等待
                            }
                        }
                    } else {
                        // 查询失败，停止轮询
                        alertMessage("订单获取失败")
                        // A failed query stops polling and closes the waiting dialog.
                        _buyInfoState.update { it.copy(waitPaymentResult = 0) }
                        // This return also skips the timeout message, so only "订单获取失败" is shown.
                        return@launch
                    }
                    delay(1000) // 每秒查询一次
                    retryCount++
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling viewModelScope, when the ViewModel is cleared,
                    // ends the loop instead of being counted as a failed attempt.
                    throw e
                } catch (e: Exception) {
                    // An exception also waits one second before the next query, and it still
                    // counts toward the 20 attempts.
                    delay(1000)
                    retryCount++
                }
            }
            // 超时
            _buyInfoState.update { it.copy(waitPaymentResult = 0) }
            // Reached only after 20 attempts without a terminal status or a failed query, for
            // example 20 pending responses in a row.
            alertMessage("获取支付结果超时,请联系管理员")
        }
    }

    /**
     * 确认支付结果
     */
    fun confirmResult() {
        // Used after any final result to close the result dialog; it only resets state and does
        // not stop a poll that is still running.
        _buyInfoState.update { it.copy(waitPaymentResult = 0) }
    }

}
