/*
 * Helpers for the love-up card payment screen: a wrapping flex layout setup, pass-through calls to
 * the view model, navigation to the purchase agreement page, and gating of payment on agreement
 * acceptance. The shared `visible` flag controls the agreement dialog. `onPayClick` sets it when
 * the agreement is unchecked. `confirmAgreementAndPay` and the agreement link both clear it.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlexBoxConfigScope
import androidx.compose.foundation.layout.FlexDirection
import androidx.compose.foundation.layout.FlexJustifyContent
import androidx.compose.foundation.layout.FlexWrap
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.telravio.deepattract.ui.viewmodel.BuyLoveUpCardInfo
import com.telravio.deepattract.ui.viewmodel.LoveUpCardPayViewModel

/**
 * Row direction with wrapping lets items flow onto extra lines; SpaceEvenly spreads leftover space
 * evenly, and the 10 dp gap separates items.
 */
internal fun configureFlexBox(scope: FlexBoxConfigScope) {
    scope.direction(FlexDirection.Row)
    scope.justifyContent(FlexJustifyContent.SpaceEvenly)
    scope.gap(10.dp)
    scope.wrap(FlexWrap.Wrap)
}

internal fun changePayType(model: LoveUpCardPayViewModel, it : String){
    model.changePayType(it)
}

/**
 * 打开协议详情
 */
internal fun openAgreement(controller: NavHostController) {
    // The placeholders are swapped by literal text replacement, so the url value enters the route
    // with its slashes unencoded.
    controller.navigate("webView?title={title}&url={url}"
        .replace("{title}", "恋爱诊断卡购买协议")
        .replace("{url}", "business/agreement/content/love_up_card_agreement"))
}

/**
 * 切换勾选状态
 */
internal fun changeAgreement(model: LoveUpCardPayViewModel, isCheck: Boolean) {
    model.checkAgreementChange(isCheck)
}

/**
 * 点击支付
 */
internal fun onPayClick(model: LoveUpCardPayViewModel, payInfo: State<BuyLoveUpCardInfo>, visible:MutableState<Boolean>) {
    // The state is read at click time, so an agreement checked after composition is honoured.
    if (!payInfo.value.checkAgreement) {
        // 未勾选协议，显示协议弹窗
        visible.value = true
    } else {
        // 已勾选协议，拉起支付
        model.prePayment()
    }
}

/**
 * 点击同意按钮, 表示勾选协议，进行支付流程
 */
internal fun confirmAgreementAndPay(model: LoveUpCardPayViewModel, visible: MutableState<Boolean>) {
    // The dialog is closed first, and the agreement is marked checked before prePayment runs, so
    // the accepted state is already recorded when payment starts.
    visible.value = false
    // 点击同意后,切换为已勾选状态
    model.checkAgreementChange(true)
    // 自动跳转支付
    model.prePayment()
}

internal fun dismissDialog(visible: MutableState<Boolean>) {
    visible.value = false
}

/**
 * 支付协议
 */
@Composable
fun ColumnScope.AgreementText(controller: NavHostController, visible: MutableState<Boolean>) {
    Text(
        text = buildAnnotatedString {
            append("请阅读并同意")
            // Tapping the link closes the dialog before navigating, so it does not remain open on
            // return.
            withLink(
                link = LinkAnnotation.Clickable(
                    tag = "agreement",
                    styles = TextLinkStyles(
                        style = SpanStyle(
                            color = Color(0xFF8879FF),
                            textDecoration = TextDecoration.Underline
                        )
                    ),
                    linkInteractionListener = {
                        dismissDialog(visible)
                        openAgreement(controller)
                    }
                )
            ) { append("《恋爱诊断卡购买协议》") }
        },
        color = Color(0xFF737599),
        fontSize = 12.sp,
    )
}

/**
 * Makes the same confirmResult call as onConfirmDialog.
 */
private fun onConfirm(model: LoveUpCardPayViewModel) {
    model.confirmResult()
}

private fun onConfirmDialog(model: LoveUpCardPayViewModel){
    model.confirmResult()
}
