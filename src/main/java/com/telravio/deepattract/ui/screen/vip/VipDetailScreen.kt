package com.telravio.deepattract.ui.screen.vip

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.deepattract.app.DeepAttractApplication
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.ui.component.AlertMsgDialog
import com.telravio.deepattract.ui.component.CustomFullScreenLoadingDialog
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.MessageDialog
import com.telravio.deepattract.ui.viewmodel.VipDetailViewModel
import com.telravio.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

@Composable
fun VipDetailScreen(
    model: VipDetailViewModel = viewModel()
) {
    val vipUiStateAsState = model.vipUiState.collectAsStateWithLifecycle()
    val vipUiState by vipUiStateAsState

    val lifecycleOwner = LocalLifecycleOwner.current
    val navController = LocalNavHostController.current
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    GlobalState(model)

    val showAgreementDialog = remember { mutableStateOf(false) }


    // Keyed on prepayBody, so a payment starts only when a different prepay body arrives. A null
    // body does nothing, and recompositions with the same body never resend the request.
    LaunchedEffect(key1 = vipUiState.prepayBody) {
        val tempPrepayBody = vipUiState.prepayBody
        tempPrepayBody?.apply prepay@{
            // Only the exact string "wechat" uses the WeChat SDK. Every other payType, including
            // unknown ones, falls through to Alipay.
            when (payType) {
                "wechat" -> {
                    val req = PayReq().apply {
                        prepayId = payParams
                        appId = "YOUR_WECHAT_APP_ID"
                        nonceStr = this@prepay.nonceStr
                        packageValue = "Sign=WXPay"
                        partnerId = mchid
                        sign = this@prepay.sign
                        timeStamp = this@prepay.timeStamp
                    }
                    // wxPayResultLiveData is a static holder shared with WXPayEntryActivity. The
                    // observer is tied to this screen's lifecycleOwner and is registered before
                    // sendReq, so the result posted by that activity reaches this screen. The previous
                    // payment's result is cleared first.
                    WXPayEntryActivity.wxPayResultLiveData.value = null
                    WXPayEntryActivity.wxPayResultLiveData.observe(lifecycleOwner) {
                        it?.let {
                            // The observer removes itself on the first non-null result, so one
                            // payment is reported to onPayEnd once.
                            WXPayEntryActivity.wxPayResultLiveData.removeObservers(lifecycleOwner)
                            // Only ERR_OK counts as success. Every other errCode, cancellation
                            // included, is reported as false.
                            model.onPayEnd(orderNo, it.errCode == BaseResp.ErrCode.ERR_OK)
                        }
                    }
                    DeepAttractApplication.wxApi?.sendReq(req)
                }

                else -> {
                    // This uses the remembered composition scope, not the effect's scope. A new
                    // prepayBody therefore does not cancel an Alipay call that is still running;
                    // leaving the screen does.
                    scope.launch { payWithAlipay(ctx, this@prepay, model) }
                }
            }
        }
    }

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Transparent),
        topBar = { MemberCenterTitleBar() },
        content = { VipDetailContent(model, navController, vipUiStateAsState, showAgreementDialog, it) })

    if (showAgreementDialog.value) {
        MessageDialog(
            title = null,
            confirmText = "同意",
            dismissText = "取消",
            onConfirm = { acceptAgreementAndPay(model, showAgreementDialog) },
            onDismiss = { hideAgreementDialog(showAgreementDialog) },
        ) {
            Column { VipAgreementText(navController, showAgreementDialog) }
        }
    }

    // The waitPaymentResult codes used on this screen are: 1 shows this loading dialog, 2 leads to
    // the success page, 3 is the failure alert and 4 is the cancelled alert.
    CustomFullScreenLoadingDialog(
        show = vipUiState.waitPaymentResult == 1, text = "等待获取支付结果"
    )

    if (vipUiState.waitPaymentResult == 3) {
        // confirmResult is the only way these alerts are dismissed.
        AlertMsgDialog(message = "支付失败", onConfirm = { confirmResultFirst(model) })
    } else if (vipUiState.waitPaymentResult == 4) {
        AlertMsgDialog(message = "支付已取消", onConfirm = { confirmResultSecond(model) })
    }

    LaunchedEffect(key1 = vipUiState.waitPaymentResult) {
        if (vipUiState.waitPaymentResult == 2 && vipUiState.prepayBody != null) {
            // This screen is popped before navigating, so Back from the success page skips it. A
            // null orderNo becomes an empty path segment.
            navController.popBackStack()
            navController.navigate(
                "vipPaySuccess/{orderNo}".replace(
                    "{orderNo}", vipUiState.prepayBody?.orderNo ?: ""
                )
            )
        }
    }
}
