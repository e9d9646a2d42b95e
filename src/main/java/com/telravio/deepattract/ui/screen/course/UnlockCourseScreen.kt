/*
 * Shows the purchase screen for unlocking course content and runs payment from the view model's
 * buy state. The route arguments go to the view model, and the screen then reacts to two state
 * fields. A non-null prepay body starts a payment, through the WeChat SDK for the "wechat" pay
 * type and through payOnIo otherwise. waitPaymentResult picks the loading, failure, cancel or
 * success handling, and the WeChat path reports its result to onPayEnd.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.deepattract.app.DeepAttractApplication
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.ui.component.AlertMsgDialog
import com.telravio.deepattract.ui.component.CustomFullScreenLoadingDialog
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.MessageDialog
import com.telravio.deepattract.ui.component.TitleBar
import com.telravio.deepattract.ui.viewmodel.UnlockCourseViewModel
import com.telravio.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlinx.coroutines.launch

@Composable
fun UnlockCourseScreen(
    type: String,
    id: Long,
    viewModel: UnlockCourseViewModel = viewModel()
) {
    // Keyed on both arguments, so the view model is told again only when type or id changes, not
    // on every recomposition.
    LaunchedEffect(type, id) {
        viewModel.setUnlockInfo(type, id)
    }
    val uiStateState = viewModel.uiState.collectAsStateWithLifecycle()
    // The State object is kept so that onPayClick can read the latest buy info when the click
    // fires, not the value from composition time.
    val buyInfo = viewModel.buyInfoState.collectAsStateWithLifecycle()
    val buyInfoState by buyInfo

    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val showAgreementDialog = remember { mutableStateOf(false) }
    val navController = LocalNavHostController.current
    GlobalState(viewModel)
    // Keyed on the prepay body, so a new prepay value starts one payment and an equal value starts
    // none; null means nothing to pay.
    LaunchedEffect(buyInfoState.prepayBody) {
        buyInfoState.prepayBody?.let { prepayBody ->
            when (prepayBody.payType) {
                "wechat" -> {
                    // The prepay id comes from payParams and the partner id from mchid;
                    // "Sign=WXPay" is the fixed package value for WeChat app payment.
                    val payReq = PayReq().apply {
                        prepayId = prepayBody.payParams
                        appId = "YOUR_WECHAT_APP_ID"
                        nonceStr = prepayBody.nonceStr
                        packageValue = "Sign=WXPay"
                        partnerId = prepayBody.mchid
                        sign = prepayBody.sign
                        timeStamp = prepayBody.timeStamp
                    }
                    // The observer is registered before sendReq so the WeChat result cannot arrive
                    // unobserved. It removes itself on the first non-null result, so each order
                    // reports to onPayEnd once; the previous payment's result is cleared first.
                    WXPayEntryActivity.wxPayResultLiveData.value = null
                    WXPayEntryActivity.wxPayResultLiveData.observe(lifecycleOwner) { result ->
                        result?.let {
                            WXPayEntryActivity.wxPayResultLiveData.removeObservers(lifecycleOwner)
                            // Only ERR_OK counts as paid; any other code, including a user cancel,
                            // reaches onPayEnd as false.
                            viewModel.onPayEnd(prepayBody.orderNo, result.errCode == BaseResp.ErrCode.ERR_OK)
                        }
                    }
                    // When the application holds no WeChat API object, no request is sent.
                    DeepAttractApplication.wxApi?.sendReq(payReq)
                }
                else -> {
                    // This runs in the screen's remembered scope, not the effect's, so the payment
                    // outlives a change of prepay body and ends only when the screen leaves
                    // composition.
                    scope.launch {
                        payOnIo(context, prepayBody, viewModel)
                    }
                }
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives the Scaffold the height that the buy bar leaves, which keeps the bar at
        // the bottom.
        Scaffold(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color(0xFFEBEBFD)),
            topBar = {
                when (type) {
                    "course_single" -> {
                        TitleBar(title = "解锁单节课程")
                    }
                    "course_classify" -> {
                        TitleBar(title = "解锁系列课程")
                    }
                    else -> {
                        TitleBar(title = "解锁全部课程")
                    }
                }
            },

            ) { innerPadding ->
            UnlockCourseContent(type, uiStateState, viewModel, innerPadding)
        }

        // Paying without the agreement opens the agreement dialog first.
        CourseConfirmBuyAction(
            info = buyInfoState,
            changePayType = { onPayTypeChange(viewModel, it) },
            clickAgreement = { onAgreementClick(navController) },
            checkAgreementChange = { onAgreementCheckChange(viewModel, it) },
            clickBuy = { onPayClick(viewModel, buyInfo, showAgreementDialog) },
        )
    }

    if (showAgreementDialog.value) {
        MessageDialog(
            title = null,
            confirmText = "同意",
            dismissText = "取消",
            onConfirm = { onConfirmAgreementAndPay(viewModel, showAgreementDialog) },
            onDismiss = { onDismissAgreementDialog(showAgreementDialog) },
        ) {
            Column { AgreementDialogContent(navController, showAgreementDialog) }
        }
    }

    // 支付等待对话框
    CustomFullScreenLoadingDialog(
        buyInfoState.waitPaymentResult == 1,
        text = "等待获取支付结果"
    )

    // 支付失败对话框
    if (buyInfoState.waitPaymentResult == 3) {
        // Value 3 shows this alert and value 4 the cancel alert; the else-if lets at most one
        // show.
        AlertMsgDialog(message = "支付失败") {
            onConfirmResultClick(viewModel)
        }
    }
    // 支付取消对话框
    else if (buyInfoState.waitPaymentResult == 4) {
        AlertMsgDialog(message = "支付已取消") {
            onRetryConfirmResultClick(viewModel)
        }
    }

    // Value 2 with a prepay body counts as success. The unlock screen is popped first, then order
    // "A1" opens "coursePaySuccess/A1", so going back skips the unlock screen; a null order number
    // gives "coursePaySuccess/".
    LaunchedEffect(buyInfoState.waitPaymentResult) {
        if (buyInfoState.waitPaymentResult == 2 && buyInfoState.prepayBody != null) {
            navController.popBackStack()
            navController.navigate(
                "coursePaySuccess/{orderNo}".replace("{orderNo}", buyInfoState.prepayBody?.orderNo ?: "")
            )
        }
    }
}
