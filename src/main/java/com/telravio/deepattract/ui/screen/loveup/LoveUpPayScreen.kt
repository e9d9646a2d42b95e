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
import com.telravio.deepattract.ui.viewmodel.AutoServiceProtocolState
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
    val buyLoveUpCardUiState by model.buyLoveUpCardUiState.collectAsStateWithLifecycle()
    val userViewModel = LocalUserViewModel.current
    val navController:NavHostController = LocalNavHostController.current
    var showDialog by remember { mutableStateOf(false) }
    GlobalState(model)
    val owner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    val prepayBody = buyLoveUpCardUiState.prepayBody

    // Keyed on prepayBody, so a payment is launched only when a new prepay body arrives.
    // Recomposing with the same body does not send the request again.
    LaunchedEffect(prepayBody) {
        val prepayBody = buyLoveUpCardUiState.prepayBody
        if (prepayBody != null) {
            if (prepayBody.payType == "wechat") {
                //微信支付
                val req = PayReq()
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
                // The observer is attached before sendReq so the result that WXPayEntryActivity
                // posts is not missed. A newly attached LiveData observer receives the current
                // value at once, so a null holder is skipped rather than treated as a result.
                WXPayEntryActivity.wxPayResultLiveData.observe(owner) { it ->
                    if (it == null) {
                        return@observe
                    }
                    // Observers are dropped after the first non-null result, so a later payment's
                    // result is not reported again under this order number. This removes every
                    // observer this owner has on the LiveData, not just this one.
                    WXPayEntryActivity.wxPayResultLiveData.removeObservers(owner)
                    // Only errCode 0 counts as success. Cancellation and every error code are
                    // passed as false.
                    model.onPayEnd(
                        prepayBody.orderNo,
                        it.errCode == 0
                    )
                }
                // When wxApi is null nothing is sent, and the observer above stays attached until
                // a result is posted.
                DeepAttractApplication.wxApi?.sendReq(req)
            } else {
                // Runs in the remembered scope rather than the effect's own scope. A change of
                // prepayBody therefore does not cancel a fallback payment in progress; it stops
                // only when this screen leaves composition.
                scope.launch {
                    loveUpPayFallback(context, prepayBody, model)
                }
            }
        }
    }


    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            GlobalStateTopBar()
        },
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(it),
                // 从上到下排列
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The spacer adds to the column's 10dp spacing, giving 30dp between the top bar
                // and the banner.
                Spacer(modifier = Modifier.height(20.dp))
                Image(
                    modifier = Modifier.fillMaxWidth(),
                    painter = painterResource(id = R.mipmap.i_loveup_pay_bg),
                    contentDescription = "恋爱加速器",
                    contentScale = ContentScale.FillWidth,
                    alignment = Alignment.Center,
                )
                Image(
                    modifier = Modifier.padding(horizontal = 20.dp),
                    painter = painterResource(id = R.drawable.i_g_love_up_card_name),
                    contentDescription = "恋爱加速器",
                )


                // Padding is applied before the background, so the gradient and rounded corners
                // sit inside the 20dp side inset rather than reaching the screen edge.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp)
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    Color(0xFFFFE8F5),
                                    Color(0xFFFAEEFD)
                                )
                            ),
                            shape = RoundedCornerShape(15.dp)
                        ), // 背景圆角
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The 4dp padding is taken from the 24dp size, leaving a 16dp icon.
                        Image(
                            modifier = Modifier
                                .size(24.dp)
                                .padding(4.dp),
                            painter = painterResource(id = R.drawable.i_g_hearts),
                            contentDescription = "user header image",
                        )
                        Text(
                            "您已购买时长：",
                            style = TextStyle(
                                color = Color(0xFF2F2270),
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        )
                        // The weighted spacer takes the leftover width, pushing the value text to
                        // the row's end.
                        Spacer(modifier = Modifier.weight(1f))
                        Text(
                            "15天",
                            style = TextStyle(
                                color = Color(0xFFF12D76),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium
                            )
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            modifier = Modifier
                                .size(24.dp)
                                .padding(4.dp),
                            painter = painterResource(id = R.drawable.i_g_hearts),
                            contentDescription = "user header image",
                        )
                        Text(
                            "剩余使用时长：",
                            style = TextStyle(
                                color = Color(0xFF2F2270),
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        Text(
                            modifier = Modifier.padding(end = 6.dp,),
                            text = "15天",
                            style = TextStyle(
                                color = Color(0xFFF12D76),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium
                            )
                        )
                        // This button only opens the protocol dialog and does not start a payment
                        // itself.
                        Button(
                            onClick = { showDialog = true },
                            modifier = Modifier.size(66.dp, 28.dp),
                            shape = RoundedCornerShape(5.dp),
                            contentPadding = PaddingValues(0.dp),
                        ) { Text("充值", fontSize = 12.sp) }
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        modifier = Modifier
                            .size(20.dp)
                            .padding(4.dp),
                        painter = painterResource(id = R.drawable.i_g_hearts),
                        contentDescription = "user header image",
                    )
                    Text(text = "选择充值套餐", style = TextStyle(color = Color(0xFF2F2270), fontSize = 17.sp, fontWeight = FontWeight.SemiBold))
                }

                // Three fixed 88dp images with two 12dp gaps and 20dp on each side need 3×88 +
                // 2×12 + 40 = 328dp of width.
                Row(modifier = Modifier.padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp) ) {
                    Image(
                        modifier = Modifier.size(88.dp),
                        painter = painterResource(id = R.drawable.i_loveup_pay_scheme1),
                        contentDescription = "恋爱加速器",
                        contentScale = ContentScale.FillHeight,
                        alignment = Alignment.Center
                    )
                    Image(
                        modifier = Modifier.size(88.dp),
                        painter = painterResource(id = R.drawable.i_loveup_pay_scheme2),
                        contentDescription = "恋爱加速器",
                        contentScale = ContentScale.FillHeight,
                        alignment = Alignment.Center
                    )
                    Image(
                        modifier = Modifier.size(88.dp),
                        painter = painterResource(id = R.drawable.i_loveup_pay_scheme3),
                        contentDescription = "恋爱加速器",
                        contentScale = ContentScale.FillHeight,
                        alignment = Alignment.Center
                    )
                }
            }
        }
    )
    // Confirming stores the renewal window in the view model. The end date is one calendar month
    // after now. Calendar clamps to the month's last day, so a start on the 31st before a 30-day
    // month ends on the 30th.
    if (showDialog) {
        MessageDialog(
            confirmText = "同意",
            dismissText = "取消",
            onConfirm = {
                val now = Date()
                val startDate = SimpleDateFormat("yyyy年MM月dd日").format(now)
                // 增加一个月
                val calendar = Calendar.getInstance()
                calendar.time = now
                calendar.add(Calendar.MONTH, 1)
                val endDate = SimpleDateFormat("yyyy年MM月dd日").format(calendar.time)
                model.autoServiceProtocolState = AutoServiceProtocolState(
                    state = "1",
                    startDate = startDate,
                    endDate = endDate
                )
                showDialog = false
            },
            onDismiss = {
                        showDialog = false
            },
            content = {
                ServiceProtocolContent(
                    protocolName = "恋爱加速器服务协议",
                    data = mapOf("name" to "会员内容001，就是花钱就可以买的产品，解锁", "cycle" to "连续包月：1个月", "startDate" to "2025年8月21日", "endDate" to "2025年9月21日"),
                    recordMethod = "VIP支付成功则您签署本服务协议，系统会自动按月续费",
                    ruleMethod = "支付成功后自动续费，到期自动续费，您可在续费日期前24小时取消续费"
                )
            }
        )

    }
    // The screen reads waitPaymentResult as 1 waiting, 2 paid, 3 failed and 4 cancelled. The
    // failed and cancelled dialogs both confirm through onPayCancel.
    CustomFullScreenLoadingDialog(isShowing = (buyLoveUpCardUiState.waitPaymentResult == 1), text = "等待获取支付结果")
    if (buyLoveUpCardUiState.waitPaymentResult == 3) {
        AlertMsgDialog(text = "支付失败", onConfirm = {
            model.onPayCancel()
        })
    }
    if (buyLoveUpCardUiState.waitPaymentResult == 4) {
        AlertMsgDialog(text = "支付已取消", onConfirm = {
            model.onPayCancel()
        })
    }

    // Keyed on waitPaymentResult, so the refresh and navigation run once each time the state
    // becomes 2. The pop comes first so LoveUpEntry replaces this screen instead of stacking on
    // top of it.
    LaunchedEffect(buyLoveUpCardUiState.waitPaymentResult) {
        if (buyLoveUpCardUiState.waitPaymentResult == 2) {
            userViewModel.refreshUserInfo()
            navController.popBackStack()
            navController.navigate("LoveUpEntry")
        }
    }
}
