/*
 * Holds the VIP detail screen helpers: a draw extension that strokes the selected tab's outline, a
 * composable agreement line with a clickable link, and small wrappers that pass UI events on to
 * VipDetailViewModel. The tab outline and the payment gate read VipDetailUiState through a State,
 * so each call sees the current curTab and checkAgreement. A shared MutableState flag controls the
 * agreement dialog. Pay is blocked until the agreement is checked; otherwise the flag opens the
 * dialog, and accepting there closes it, sets the agreement and starts prePayment.
 */
package com.telravio.deepattract.ui.screen.vip

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.telravio.deepattract.ui.viewmodel.VipDetailUiState
import com.telravio.deepattract.ui.viewmodel.VipDetailViewModel

// Outlines the selected tab with rounded bottom corners, leaving the top edge open under the other tab.
internal fun DrawScope.drawTabIndicator(
    firstTabColor: Color,
    secondTabColor: Color,
    uiState: State<VipDetailUiState>
) {
    // Each arc is drawn in a square of side 2 * cornerRadius. At a density of 3 the radius is
    // 30px, so the bottom-left square spans x 0..60 and y height-60..height.
    val cornerRadius = 10.dp.toPx()
    val path = Path()
    // With curTab 1 the stroke starts at the top middle and runs to the top-left, so the top edge
    // is drawn over the left half and left open over the right half.
    if (uiState.value.curTab == 1) {
        path.moveTo(size.width / 2, 0f)
        path.lineTo(0f, 0f)
    } else {
        path.moveTo(0f, 0f)
    }
    path.lineTo(0f, size.height - cornerRadius)
    // The arc sweeps from 180° to 90°, the left to the bottom of the square, which draws the
    // bottom-left corner. Because forceMoveTo is false, the arc is joined to the line before it.
    path.arcTo(Rect(0f, size.height - cornerRadius * 2, cornerRadius * 2, size.height), 180f, -90f, false)
    path.lineTo(size.width - cornerRadius, size.height)
    // The arc runs from 90° to 0°, the bottom to the right of the square, which draws the
    // bottom-right corner and ends at (width, height - radius).
    path.arcTo(Rect(size.width - cornerRadius * 2, size.height - cornerRadius * 2, size.width, size.height), 90f, -90f, false)
    path.lineTo(size.width, 0f)
    // With curTab 0 the top edge is closed only over the right half, mirroring the curTab 1 case.
    if (uiState.value.curTab == 0) {
        path.lineTo(size.width / 2, 0f)
    }
    drawPath(
        path = path,
        color = if (uiState.value.curTab == 0) firstTabColor else secondTabColor,
        style = Stroke(width = 1.dp.toPx())
    )
}
@Composable
internal fun ColumnScope.VipAgreementText(
    controller: NavHostController,
    showAgreementDialog: MutableState<Boolean>
) {
    // The plain prefix is followed by a link span for the agreement title.
    val annotatedText = buildAnnotatedString {
        append("我已阅读并同意")
        withLink(
            LinkAnnotation.Clickable(
                tag = "agreement",
                styles = TextLinkStyles(SpanStyle(
                    color = Color(0xFF8879FF),
                    textDecoration = TextDecoration.Underline
                )),
                linkInteractionListener = remember(controller){
                    // The listener is keyed on controller, so it is rebuilt only when the
                    // controller changes.
                    LinkInteractionListener {
                        // Closes the dialog before leaving the screen, so it is not showing on
                        // return.
                        showAgreementDialog.value = false
                        // The placeholders in the route template are swapped for fixed strings to
                        // form the webView route with its title and url.
                        controller.navigate(
                            "webView?title={title}&url={url}"
                                .replace("{title}", "会员协议")
                                .replace("{url}", "business/agreement/content/vip_agreement")
                        )
                    }
                }
            )
        ) {
            append("《会员协议》")
        }
    }
    // The link keeps its own purple underlined style. This grey colour applies to the rest of the
    // text.
    Text(
        text = annotatedText,
        color = Color(0xFF737599),
        fontSize = 12.sp
    )
}
/**
 * Index 0 is the curTab value that drawTabIndicator treats as the first tab.
 */
internal fun selectFirstTab(model: VipDetailViewModel) {
    model.switchTab(0)
}

internal fun selectSecondTab(model: VipDetailViewModel) {
    model.switchTab(1)
}

/**
 * The index is passed on unchecked; the model decides which indices are valid.
 */
internal fun selectBuyType(model: VipDetailViewModel, index: Int) {
    model.switchCurBuyType(index)
}

internal fun selectBuyTypeFromList(model: VipDetailViewModel, index: Int) {
    model.switchCurBuyType(index)
}

internal fun onPayTypeChangedFirst(model: VipDetailViewModel, it: String) {
    model.changePayType(it)
}

/**
 * Opens the same route as the link in VipAgreementText, but does not touch the dialog flag.
 */
internal fun openAgreementPage(controller: NavHostController) {
    controller.navigate(
        "webView?title={title}&url={url}"
            .replace("{title}", "会员协议")
            .replace("{url}", "business/agreement/content/vip_agreement")
    )
}

internal fun setAgreementChecked(model: VipDetailViewModel, checked: Boolean) {
    model.switchAgreement(checked)
}

internal fun confirmPaymentOrShowDialog(
    model: VipDetailViewModel,
    uiState: State<VipDetailUiState>,
    showAgreementDialog: MutableState<Boolean>
) {
    // Opens the dialog while the agreement is unchecked and starts prePayment only once it is
    // checked.
    if (!uiState.value.checkAgreement) {
        showAgreementDialog.value = true
    } else {
        model.prePayment()
    }
}

internal fun onPayTypeChangedSecond(model: VipDetailViewModel, it: String) {
    model.changePayType(it)
}

internal fun openAgreementPageAlt(controller: NavHostController) {
    controller.navigate(
        "webView?title={title}&url={url}"
            .replace("{title}", "会员协议")
            .replace("{url}", "business/agreement/content/vip_agreement")
    )
}

internal fun setAgreementCheckedAlt(model: VipDetailViewModel, checked: Boolean) {
    model.switchAgreement(checked)
}

internal fun confirmPaymentOrShowDialogAlt(
    model: VipDetailViewModel,
    uiState: State<VipDetailUiState>,
    showAgreementDialog: MutableState<Boolean>
) {
    if (!uiState.value.checkAgreement) {
        showAgreementDialog.value = true
    } else {
        model.prePayment()
    }
}

/**
 * Marks the agreement as accepted before prePayment, so the model sees it as accepted when payment
 * starts.
 */
internal fun acceptAgreementAndPay(model: VipDetailViewModel, showAgreementDialog: MutableState<Boolean>) {
    showAgreementDialog.value = false
    model.switchAgreement(true)
    model.prePayment()
}

internal fun hideAgreementDialog(showAgreementDialog: MutableState<Boolean>) {
    showAgreementDialog.value = false
}

internal fun confirmResultFirst(model: VipDetailViewModel) {
    model.confirmResult()
}

internal fun confirmResultSecond(model: VipDetailViewModel) {
    model.confirmResult()
}
