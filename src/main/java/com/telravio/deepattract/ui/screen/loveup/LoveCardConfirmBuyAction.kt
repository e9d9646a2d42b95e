/*
 * Renders a stateless purchase bar where every changing value is read from info and every user
 * action goes out through one of the four callbacks, so nothing on screen changes until the caller
 * passes a new BuyLoveUpCardInfo. A price row with the buy button sits above a pay-type selector
 * and an agreement row that both toggles a check flag and carries a clickable agreement link.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.component.PayTypeCheckBoxRow
import com.telravio.deepattract.ui.viewmodel.BuyLoveUpCardInfo
import com.telravio.deepattract.util.noRippleClickable

// Bottom bar for confirming a love card purchase: the price, the buy button,
// the payment-type row and the agreement link.
@Composable
fun LoveCardConfirmBuyAction(
    info: BuyLoveUpCardInfo,
    changePayType: (String) -> Unit,
    clickAgreement: () -> Unit,
    checkAgreementChange: (Boolean) -> Unit,
    clickBuy: () -> Unit
) {
    // The shadow is offset 9dp upward so it shows above the bar's top edge. It is applied before
    // the white background, and navigationBarsPadding comes after it, so the white surface extends
    // behind the system navigation bar while the content stays above it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .dropShadow(
                shape = RoundedCornerShape(20.dp, 20.dp),
                Shadow(20.dp,
    Color(0x4FE0D9FC),
    offset = DpOffset(x = 0.dp, y = (-9).dp),
    alpha = 1.0f)

            )
            .background(
                Color.White,
                RoundedCornerShape(20.dp, 20.dp)
            )
            .navigationBarsPadding()
            .padding(horizontal = 15.dp, vertical = 8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With weight(1f) the price column takes whatever width is left beside the buy button,
            // which is fixed at 190dp.
            Column(modifier = Modifier.weight(1f)) {
                // The three texts are 14sp, 16sp and 32sp. With alignByBaseline they share one
                // text baseline, so the small label and currency sign line up with the bottom of
                // the large digits rather than with their box edges.
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        text = "合计",
                        color = Color(0xFF252366),
                        fontSize = 14.sp,
                        lineHeight=14.sp,
                        modifier = Modifier.alignByBaseline()
                    )
                    Text(
                        text = "¥",
                        color = Color(0xFF8879FF),
                        fontSize = 16.sp,
                        lineHeight = 16.sp,
                        modifier = Modifier.alignByBaseline()
                    )

                    // The price shows as the string template renders info.price, with no
                    // formatting applied here. The same value is repeated in the button label.
                    Text(
                        text = "${info.price}",
                        color = Color(0xFF8879FF),
                        fontSize = 32.sp,
                        lineHeight = 32.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.alignByBaseline()
                    )
                }
                Text(text = "解锁恋爱诊断卡", color = Color(0xFF848BAB), fontSize = 10.sp)
            }
            // Each tap is passed straight to clickBuy. This call does not read
            // info.checkAgreement, so any gating on the agreement is left to the caller.
            MainButton(
                onClick = { clickBuy() },
                width = 190.dp,
                height =  42.dp,
                text = "¥${info.price} 解锁双卡"
            )
        }
        // The selected pay type comes from info.payType and selections are only reported through
        // changePayType. The highlighted option therefore moves only after the caller updates
        // info.
        PayTypeCheckBoxRow(
            modifier=Modifier.padding(vertical = 8.dp).fillMaxWidth().height(42.dp),
            cur=info.payType,
            onChange=changePayType
        )
        Row(modifier = Modifier
            .fillMaxWidth()
            .noRippleClickable {
                // A tap anywhere on the row sends the negation of the current flag, for example
                // true when checkAgreement is false. The caller decides whether to store it.
                checkAgreementChange(!info.checkAgreement)
            }, verticalAlignment = Alignment.CenterVertically) {
            // The icon mirrors info.checkAgreement: a filled check when true, an empty circle when
            // false. Both icons are tinted with the accent colour.
            Image(
                imageVector = if (info.checkAgreement) {
                    Icons.Default.CheckCircle
                } else {
                    Icons.Default.RadioButtonUnchecked
                },
                contentDescription = "",
                modifier = Modifier.size(16.dp), colorFilter = ColorFilter.tint(Color(0xFF8879FF))

            )
            Spacer(modifier = Modifier.width(4.dp))
            // Only the bracketed title appended inside withLink is a link. A tap on it calls
            // clickAgreement, while the leading text gets the plain grey style.
            Text(text = buildAnnotatedString {
                append("付款即表示同意")
                withLink(
                    LinkAnnotation.Clickable(
                        "agreement",
                        TextLinkStyles(style = SpanStyle(color = Color(0xFF8879FF), textDecoration = TextDecoration.Underline)),
                        linkInteractionListener = {
                            clickAgreement()
                        }
                    )
                ) {
                    append("《恋爱诊断卡购买协议》")
                }
            }, color = Color(0xFF737599), fontSize = 12.sp)
        }
    }
}
