/*
 * Holds the state of a membership purchase screen. It loads three plan tiers, records the user's
 * tab, buy type, agreement and pay type choices, creates an order, and then polls the order status
 * after payment. All state lives in one immutable VipDetailUiState that is exposed read-only, and
 * each action swaps it through update with a modified copy. The expected order is: make the
 * choices, call prePayment to store prepayBody, let the caller pay and report back through
 * onPayEnd, then call confirmResult to close the result dialog.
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
 * VIP详情ViewModel，管理会员套餐查询、购买和支付状态
 */
class VipDetailViewModel : BaseViewModel() {

    /**
     * This is the only writable copy of the state, and only this class changes it.
     */
    private val _vipUiState = MutableStateFlow(VipDetailUiState())
    val vipUiState: StateFlow<VipDetailUiState> = _vipUiState.asStateFlow()

    init {
        // The tiers are requested as soon as the view model is constructed, so no caller has to
        // start the load.
        loadVip()
    }

    private fun loadVip() {
        // The three requests are independent and may finish in any order. Each update copies only
        // its own field, so a late reply never erases another tier.
        requestHttp(
            apiFun = { RetrofitClient.apiService.getVipInfo("Pro", true) },
        ) { data ->
            _vipUiState.update { it.copy(proVip = data) }
        }
        requestHttp(
            apiFun = { RetrofitClient.apiService.getVipInfo("Spro", true) },
        ) { data ->
            _vipUiState.update { it.copy(sproVip = data) }
        }
        requestHttp(
            apiFun = { RetrofitClient.apiService.getVipInfo("basic", true) },
        ) { data ->
            _vipUiState.update { it.copy(basicVip = data) }
        }
    }

    /** 切换套餐选项卡 */
    fun switchTab(tab: Int) {
        _vipUiState.update { it.copy(curTab = tab) }
    }

    /** 切换购买类型 */
    fun switchCurBuyType(type: Int) {
        _vipUiState.update { it.copy(curBuyType = type) }
    }

    /** 切换协议同意状态 */
    fun switchAgreement(check: Boolean) {
        _vipUiState.update { it.copy(checkAgreement = check) }
    }

    /** 创建订单并支付 */
    fun prePayment() {
        // The vip code, payType and cycle are read when the request runs, so they must be set before
        // this call.
        requestHttp(
            apiFun = {
                val request = CreateOrderRequest(
                    productType = "vip",
                    rid = _vipUiState.value.getVipCode(),
                    payType = vipUiState.value.payType,
                    buyType = "user_pay",
                    subscribeCycle = _vipUiState.value.getCycle(),
                )
                RetrofitClient.apiService.createAndPay(request)
            },
        ) { data ->
            _vipUiState.update { it.copy(prepayBody = data) }
        }
    }

    /**
     * With 20 rounds and a 1000 ms wait between them, polling gives up after about 20 seconds of
     * waiting plus the time the queries take.
     */
    private val MaxCount = 20
    private val PerWait = 1000L

    /**
     * 支付结束回调，处理支付结果并轮询查单状态
     * @param orderNo 订单号
     * @param bool 是否支付成功
     */
    fun onPayEnd(orderNo: String, bool: Boolean) {
        // When the caller reports failure, polling never starts and waitPaymentResult keeps its
        // current value.
        if (!bool) {
            alertMessage("支付失败")
            return
        }
        // waitPaymentResult codes: 1 polling, 2 success, 3 failed, 4 cancelled; 0 closes the result
        // dialog.
        _vipUiState.update { it.copy(waitPaymentResult = 1) }
        viewModelScope.launch {
            var i = 0
            // i counts rounds, whether the status was still pending or the query threw.
            while (i < MaxCount) {
                // A thrown query still uses up a round and waits PerWait before the next one.
                try {
                    val result = RetrofitClient.apiService.queryOrder(orderNo)
                    if (result.isSuccess) {
                        val vo = result.data
                        val s = vo?.status
                        // Any other status, including null when data or status is missing, counts
                        // as pending and waits before the next round.
                        when (s) {
                            "success" -> {
                                _vipUiState.update { it.copy(waitPaymentResult = 2) }
                                return@launch
                            }
                            "failed" -> {
                                _vipUiState.update { it.copy(waitPaymentResult = 3) }
                                return@launch
                            }
                            "cancelled" -> {
                                _vipUiState.update { it.copy(waitPaymentResult = 4) }
                                return@launch
                            }
                            else -> delay(PerWait)
                        }
                    } else {
                        // A non-success response stops polling at once, with no retry, and closes the
                        // waiting dialog.
                        alertMessage("订单获取失败")
                        _vipUiState.update { it.copy(waitPaymentResult = 0) }
                        return@launch
                    }
                } catch (e: CancellationException) {
                    // Rethrowing lets cancellation of viewModelScope end the loop; otherwise the
                    // generic catch below would swallow it and keep polling.
                    throw e
                } catch (e: Exception) {
                    // 查询出错时等待后进入下一轮
                    delay(PerWait)
                }
                i++
            }
            // This is reached only when every round ended without success, failed or cancelled.
            _vipUiState.update { it.copy(waitPaymentResult = 0) }
            alertMessage("获取支付结果超时,请联系管理员")
        }
    }

    /** 确认支付结果，关闭弹窗 */
    fun confirmResult() {
        // This sets the same 0 code that closes the dialog, whatever result was showing.
        _vipUiState.update { it.copy(waitPaymentResult = 0) }
    }

    /** 切换支付方式 */
    fun changePayType(t: String) {
        _vipUiState.update { it.copy(payType = t) }
    }
}
