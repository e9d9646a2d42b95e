/*
 * Runs the purchase of a love boost card: it loads the price on creation, keeps the chosen pay
 * type and agreement flag, creates an order, and then polls the order until it settles. Screens
 * read two state flows, and only this class writes them. The call order is prePayment, which
 * stores the prepay body, then onPayEnd with the order number once the client-side payment
 * returns, then confirmResult to close the result. waitPaymentResult encodes the stage: 0 idle, 1
 * waiting, 2 success, 3 failed, 4 cancelled.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.telravio.deepattract.data.model.CreateOrderRequest
import com.telravio.deepattract.data.model.PayResponseVO
import com.telravio.deepattract.data.network.RetrofitClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoveUpCardPayViewModel : BaseViewModel() {

    // 解锁界面状态
    private val _unlockUiState = MutableStateFlow(LoveUpUnlockUiState())
    val unlockUiState: StateFlow<LoveUpUnlockUiState> = _unlockUiState.asStateFlow()

    // 下单界面状态
    private val _buyLoveUpCardUiState = MutableStateFlow(BuyLoveUpCardInfo())
    val buyLoveUpCardUiState: StateFlow<BuyLoveUpCardInfo> = _buyLoveUpCardUiState.asStateFlow()

    init {
        // Until this request answers, screens see the default price held in BuyLoveUpCardInfo.
        loadPrice()
    }

    fun loadPrice() {
        // A null parameter falls back to 9.9; a failed lookup shows no tip.
        requestHttp(
            apiFun = {
                RetrofitClient.apiService.getSysParam("business:love_boost_card:price")
            },
            failedFun = { false },
            okFun = {
                _buyLoveUpCardUiState.update { el -> el.copy(price = it ?: "9.9") }
            }
        )
    }

    // ===== 下单界面方法 =====

    /**
     * 支付方式改变
     */
    fun changePayType(type: String) {
        _buyLoveUpCardUiState.update { it.copy(payType = type) }
    }

    /**
     * 协议勾选
     */
    fun checkAgreementChange(agreed: Boolean) {
        _buyLoveUpCardUiState.update { it.copy(checkAgreement = agreed) }
    }

    /**
     * 准备下单
     */
    fun prePayment() {
        // The pay type is read from the state when the request is built, so the last changePayType
        // before this call decides it; the other three request fields are fixed.
        requestHttp(
            apiFun = {
                val req = CreateOrderRequest(
                    "love_boost_card",
                    "0",
                    _buyLoveUpCardUiState.value.payType,
                    "user_pay"
                )
                RetrofitClient.apiService.createAndPay(req)
            },
            okFun = { payResponse: PayResponseVO? ->
                _buyLoveUpCardUiState.update { it.copy(prepayBody = payResponse) }
            }
        )
    }

    /**
     * 支付结束
     */
    fun onPayEnd(orderNo: String, paySuccess: Boolean) {
        if (!paySuccess) {
            alertMessage("支付失败")
            return
        }

        // Setting 1 before polling starts lets the screen show the waiting state while the loop
        // runs.
        _buyLoveUpCardUiState.update { it.copy(waitPaymentResult = 1) }

        viewModelScope.launch {
            for (i in 0 until 20) {
                try {
                    val result = RetrofitClient.apiService.queryOrder(orderNo)
                    if (result.isSuccess) {
                        // Any other status, including a null one, leaves the state at 1, and the
                        // loop polls again after the delay.
                        when (result.data?.status) {
                            "success" -> {
                                _buyLoveUpCardUiState.update { it.copy(waitPaymentResult = 2) }
                                break
                            }
                            "failed" -> {
                                _buyLoveUpCardUiState.update { it.copy(waitPaymentResult = 3) }
                                break
                            }
                            "cancelled" -> {
                                _buyLoveUpCardUiState.update { it.copy(waitPaymentResult = 4) }
                                break
                            }
                        }
                    } else {
                        // A failed query response ends polling and closes the waiting dialog.
                        alertMessage("订单获取失败")
                        _buyLoveUpCardUiState.update { it.copy(waitPaymentResult = 0) }
                        break
                    }
                } catch (e: CancellationException) {
                    // CancellationException is itself an Exception, so it must be caught and
                    // rethrown first; otherwise the catch below would swallow it and cancelling
                    // viewModelScope would not stop the loop.
                    throw e
                } catch (_: Exception) {
                    // 网络异常继续重试
                }
                // The delay sits after try, so an attempt that throws also waits before the next
                // one and still counts toward the 20.
                delay(1000)

                // This runs only after the twentieth attempt and its delay, when no status broke
                // the loop. In the worst case the wait lasts about 20 seconds plus the time the
                // queries take.
                if (i == 19) {
                    _buyLoveUpCardUiState.update { it.copy(waitPaymentResult = 0) }
                    alertMessage("获取支付结果超时,请联系管理员")
                }
            }
        }
    }

    /**
     * Resetting to 0 after a result of 2, 3 or 4 returns the screen to its idle state.
     */
    fun confirmResult() {
        _buyLoveUpCardUiState.update { it.copy(waitPaymentResult = 0) }
    }

}
