/*
 * Drives a purchase screen from the view model's buy state. When a prepay body appears, a WeChat
 * order is handed to the WeChat SDK, and its result comes back through WXPayEntryActivity's
 * LiveData into model.onPayEnd. Any other pay type is passed to loveUpPayInIo. The same state then
 * drives an agreement dialog, a waiting overlay, failure and cancel alerts, and the navigation
 * that runs after a successful payment.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.telravio.R
import com.telravio.deepattract.app.DeepAttractApplication
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.ui.component.AlertMsgDialog
import com.telravio.deepattract.ui.component.CustomFullScreenLoadingDialog
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.MessageDialog
import com.telravio.deepattract.ui.viewmodel.LoveUpCardPayViewModel
import com.telravio.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@Composable
fun LoveUpPayScreen(model: LoveUpCardPayViewModel = viewModel()) {
    model.unlockUiState.collectAsStateWithLifecycle()
    // The State object itself is kept so that LoveUpPayContent can read the buy state on its own,
    // while the delegate on the next line reads the same value here.
    val cardInfo = model.buyLoveUpCardUiState.collectAsStateWithLifecycle()
    val buyLoveUpCardUiState by cardInfo
    val userViewModel = LocalUserViewModel.current
    val navController:NavHostController = LocalNavHostController.current
    // This flag is shared between LoveUpPayContent and the agreement dialog below, so either side
    // can open or close the dialog.
    val resultShown = remember { mutableStateOf(false) }
    GlobalState(model)
    val owner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    val prepayBody = buyLoveUpCardUiState.prepayBody

    // Keyed on the prepay body, so the effect runs again only when a different body arrives. While
    // it is null, which means no order has been placed yet, nothing happens.
    LaunchedEffect(prepayBody) {
        val prepayBody = buyLoveUpCardUiState.prepayBody
        if (prepayBody != null) {
            // Only the exact string "wechat" takes the WeChat SDK path. Every other payType,
            // including an unexpected one, goes to loveUpPayInIo.
            if (prepayBody.payType == "wechat") {
                //微信支付
                val req = PayReq()
                // The prepay id is taken from payParams rather than from a separate field.
                req.prepayId = prepayBody.payParams
                //appid，在微信开放平台注册应用并创建应用之后获得的
                req.appId = "YOUR_WX_APP_ID"
                //应用的随机字符串
                req.nonceStr = prepayBody.nonceStr
                //请求的包名，固定值
                req.packageValue = "Sign=WXPay"
                req.partnerId = prepayBody.mchid
                req.sign = prepayBody.sign
                req.timeStamp = prepayBody.timeStamp
                // The observer is tied to the screen's lifecycle owner and registered before the
                // request is sent. Null values are ignored. The first non-null result removes
                // every observer for this owner, so it is reported once. An errCode of 0 is passed
                // as success and any other code as failure.
                WXPayEntryActivity.wxPayResultLiveData.observe(owner) { it ->
                    if (it == null) {
                        return@observe
                    }
                    WXPayEntryActivity.wxPayResultLiveData.removeObservers(owner)
                    model.onPayEnd(
                        prepayBody.orderNo,
                        it.errCode == 0
                    )
                }
                // The safe call skips sending when wxApi is null.
                DeepAttractApplication.wxApi?.sendReq(req)
            } else {
                // The launch uses the composition's scope rather than the effect's own, so a later
                // prepayBody change restarts the effect without cancelling a payment already in
                // progress.
                scope.launch {
                    loveUpPayInIo(context, prepayBody, model)
                }
            }
        }
    }


    // Scaffold passes its inner padding to the content as the last argument.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = payTitleBar,
        content = {
            LoveUpPayContent(model, navController, cardInfo, resultShown, it)
        }
    )
    // Shown when buy is pressed before the agreement is ticked; agreeing ticks it and starts the
    // payment.
    if (resultShown.value) {
        MessageDialog(
            confirmText = "同意",
            dismissText = "取消",
            onConfirm = { confirmAgreementAndPay(model, resultShown) },
            onDismiss = { dismissDialog(resultShown) },
            content = { AgreementText(navController, resultShown) }
        )
    }
    // The screen reads waitPaymentResult as 1 waiting, 2 paid, 3 failed and 4 cancelled. The
    // failed and cancelled dialogs both confirm through confirmResult.
    CustomFullScreenLoadingDialog(show = (buyLoveUpCardUiState.waitPaymentResult == 1), text = "等待获取支付结果")
    if (buyLoveUpCardUiState.waitPaymentResult == 3) {
        AlertMsgDialog(message = "支付失败", onConfirm = {
            model.confirmResult()
        })
    }
    if (buyLoveUpCardUiState.waitPaymentResult == 4) {
        AlertMsgDialog(message = "支付已取消", onConfirm = {
            model.confirmResult()
        })
    }

    // Keyed on the payment result, so this runs on each change. For example, a move from 1 to 2
    // refreshes the user info, pops this screen and then opens "LoveUpEntry". Going back from
    // there therefore skips the pay screen. Any value other than 2 does nothing here.
    LaunchedEffect(buyLoveUpCardUiState.waitPaymentResult) {
        if (buyLoveUpCardUiState.waitPaymentResult == 2) {
            userViewModel.refreshUserInfo()
            navController.popBackStack()
            navController.navigate("LoveUpEntry")
        }
    }
}
