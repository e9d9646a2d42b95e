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
    val vipUiState by model.vipUiState.collectAsStateWithLifecycle()

    val lifecycleOwner = LocalLifecycleOwner.current
    val navController = LocalNavHostController.current
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    GlobalState(model = model)

    var buyDialogShow by remember {
        mutableStateOf(false)
    }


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
                    // sendReq, so the result posted by that activity reaches this screen.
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
                    scope.launch {
                        // This requires the screen to be hosted with an Activity as its
                        // LocalContext. Any other context throws ClassCastException here.
                        val alipayTool = AlipayTool(ctx as Activity)
                        // This bridges the callback API into a suspend call. Each callback must
                        // fire at most once, because a second resume throws IllegalStateException.
                        // The error callback rethrows inside this coroutine, so onPayEnd is
                        // skipped on that path.
                        val success = suspendCoroutine { continuation ->
                            alipayTool.callUp(payParams, {
                                continuation.resumeWithException(it)
                            }) { success, _ ->
                                continuation.resume(success)
                            }
                        }
                        model.onPayEnd(orderNo, success)

                    }
                }
            }
        }
    }

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Transparent),
        topBar = {},
        content = {
            Box(modifier = Modifier.padding(it)) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = getScreenWidthDp() * 0.04f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 顶部栏
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(48.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // 左侧选中VIP
						Text(
                            modifier = Modifier
                                .padding(horizontal = 12.dp),
                            text = "选中VIP",
                            color = Color.Unspecified,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Black
                        )

                        // 右侧关闭按钮
						Box(
                            modifier = Modifier
                                .size(60.dp, 20.dp)
                                .clip(RoundedCornerShape(bottomStart = 20.dp, topStart = 20.dp))
                                .background(Color.Cyan)
                                .clickable {
                                    navController.popBackStack()
                                }, contentAlignment = Alignment.Center
                        ) {
							Icon(
                                Icons.Filled.Clear,
                                tint = Color.Black,
                                contentDescription = "关闭 VIP"
                            )
                        }
                    }

					Spacer(modifier = Modifier.height(15.dp))

					// weight(1f) gives this box all the height left under the top bar and spacer.
					// Its content is aligned to the bottom.
					Box(
						modifier = Modifier
							.fillMaxWidth()
							.weight(1f),
						contentAlignment = Alignment.BottomCenter
					) {
						// 中间显示的所有VIP内容
						Column(
							modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center
						) {
							LazyColumn(
								modifier = Modifier
									.wrapContentHeight()
									.weight(1f)
							) {
								// isCheck is seeded from item.isChecked only when the item is
								// first composed. Later changes to item.isChecked do not reset it.
								items(vipUiState.list) { item ->

									var isCheck by remember {
										mutableStateOf(item.isChecked)
									}

									VipCard(item = item, context = LocalContext.current, isChecked = isCheck) {

										// The selection can only be moved, not removed: tapping a
										// card that is already checked does nothing. Other items
										// are matched by orderNo, so an item that shares this
										// orderNo keeps its isChecked flag.
										if (!isCheck) {
											isCheck = true
											vipUiState.list.forEach {
												if (it.orderNo != item.orderNo && it.isChecked) {
													it.isChecked = false
												}
											}
										}

									}

								}
							}
						}

						Column(
							modifier = Modifier
								.fillMaxWidth()
								.padding(horizontal = getScreenWidthDp() * 0.10f, vertical = 15.dp),
							horizontalAlignment = Alignment.CenterHorizontally
						) {
							// 协议
							Row(modifier = Modifier.fillMaxWidth(),
								horizontalArrangement = Arrangement.Center,
								verticalAlignment = Alignment.CenterVertically,
								content = {
									Checkbox(
										modifier = Modifier
											.size(12.dp),
										colors = CheckboxDefaults.colors(
											checkedColor = Color.Red,
											uncheckedColor = Color.Red,
											checkmarkColor = Color.White,
											disabledIndeterminateColor = Color.Gray
										),
										checked = vipUiState.isChecked, onCheckedChange = {
											model.updateChecked(it)
										})

									Text(text = "同意",
										fontSize = 12.sp,
										color = Color.White,
										textAlign = TextAlign.Center,
										modifier = Modifier
											.wrapContentWidth()
											.padding(start = 4.dp)
											.clickable {
												// This link, and both links below, open the same
												// ROUTE_MEMBERSHIP_AGREEMENT destination.
												navController.navigate(ROUTE_MEMBERSHIP_AGREEMENT);
											})
								})


							Column(
								modifier = Modifier
									.fillMaxWidth()
									.height(40.dp), horizontalAlignment = Alignment.CenterHorizontally
							) {
								// 用户协议 • 隐私政策
								Row(modifier = Modifier.fillMaxSize(),
									verticalAlignment = Alignment.CenterVertically,
									horizontalArrangement = Arrangement.Center,
									content = {
										Text(text = "用户协议",
											fontSize = 12.sp,
											color = Color(0xFF40A9FF),
											modifier = Modifier
												.wrapContentWidth()
												.clickable {
													navController.navigate(ROUTE_MEMBERSHIP_AGREEMENT);

												})
										Text(text = "•",
											fontSize = 8.sp,
											color = Color(0xB3888A91),
											modifier = Modifier
												.wrapContentWidth()
												.padding(horizontal = 8.dp)
												.clickable {})

										Text(text = "隐私政策",
											fontSize = 12.sp,
											color = Color(0xFF40A9FF),
											modifier = Modifier
												.wrapContentWidth()
												.clickable {
													navController.navigate(ROUTE_MEMBERSHIP_AGREEMENT);

												})
									}
								)
							}
						}
					}

				}
			}
        })

    if (buyDialogShow) {
        MessageDialog(title = null,
            "同意",
            "取消",
            {
                // Confirming the dialog ticks the agreement checkbox in the view model, then
                // closes the dialog.
                model.updateChecked(true)
                buyDialogShow = false
            },
            {
                buyDialogShow = false
            },
            {
                Text(text = remember {
                    AnnotatedString.Builder().apply {
                        append("请阅读并同意《")
                        // The "URL" annotation covers only the styled "用户协议" span, and pop()
                        // closes it before the closing bracket.
                        pushStringAnnotation(
                            tag = "URL", annotation = ApiUrl.baseUrl + WEB_ROUTE_USER_PROTOCOL
                        )
                        withStyle(SpanStyle(color = Color(0xFF40A9FF))) {
                            append("用户协议")
                        }
                        pop()
                        append("》")
                    }.toAnnotatedString()
                }, modifier = Modifier.clickable {
                    navController.popBackStack()
                })
            })
    }

    // The waitPaymentResult codes used on this screen are: 1 shows this loading dialog, 2 leads to
    // the success page, 3 is the failure alert and 4 is the cancelled alert.
    CustomFullScreenLoadingDialog(
        show = vipUiState.waitPaymentResult == 1, "等待获取支付结果"
    )

    if (vipUiState.waitPaymentResult == 3) {
        // clearOrderStatus is the only way these alerts are dismissed.
        AlertMsgDialog(message = "支付失败", onOk = { model.clearOrderStatus() })
    } else if (vipUiState.waitPaymentResult == 4) {
        AlertMsgDialog(message = "支付已取消", onOk = { model.clearOrderStatus() })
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
