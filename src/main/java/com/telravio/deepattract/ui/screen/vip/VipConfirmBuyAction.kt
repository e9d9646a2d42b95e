/*
 * Renders the bottom purchase bar for one VIP plan and holds no state of its own. Every value
 * arrives as a parameter, and every tap goes back out through a callback: clickBuy, changePayType,
 * checkAgreementChange or clickAgreement. The selected pay type and the agreement check only
 * change on screen when the caller passes new values back in. The buy buttons call clickBuy
 * whatever checkAgreement is, so any agreement check before buying has to live in the caller.
 */
package com.telravio.deepattract.ui.screen.vip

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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.data.model.VipVO
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.component.PayTypeCheckBoxRow
import com.telravio.deepattract.ui.component.VipButton
import com.telravio.deepattract.util.noRippleClickable

// VIP purchase confirmation panel: price block with buy button, payment type row and agreement link.
@Composable
fun VipConfirmBuyAction(
    vip: VipVO,
    color: Color,
    buyType: Int,
    price: String,
    preferential: String,
    checkAgreement: Boolean,
    curPayType: String,
    changePayType: (String) -> Unit,
    clickAgreement: () -> Unit,
    checkAgreementChange: (Boolean) -> Unit,
    clickBuy: () -> Unit
) {
    // buyType 1 gives the monthly card label and 2 the quarterly one. Every other value, including
    // 0, 3 or a negative number, falls through to the annual card label.
    val title = when (buyType) {
        1 -> "月卡"
        2 -> "季卡"
        else -> "年卡"
    }
    // The shadow clips to the same top-rounded shape that the background uses, so both share the
    // 20dp corners. navigationBarsPadding is applied before the 15/8dp padding, which keeps the
    // content above the system navigation bar and adds the inner spacing on top of that inset.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = 5.dp,
                shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
                clip = true
            )
            .background(
                Color.White,
                RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
            )
            .navigationBarsPadding()
            .padding(horizontal = 15.dp, vertical = 8.dp)

    ) {
        /*顶部信息*/
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives this text column whatever width is left after the fixed 167dp
            // button.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = vip.vipName + " " + title, color = color,
                    fontSize = 14.sp
                )
                Row(verticalAlignment = Alignment.Bottom) {
                    // The currency sign, the price and the discount text all use a 32sp line
                    // height, so the Bottom-aligned row lines the small 16sp texts up with the
                    // large price.
                    Text(text = "¥", color = color, fontSize = 16.sp, lineHeight = 32.sp)
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = price, color = color, fontSize = 32.sp,
                        fontWeight = FontWeight.Bold, lineHeight = 32.sp
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = "已优惠 ¥" + preferential, color = color, fontSize = 16.sp,
                        lineHeight = 32.sp
                    )
                }
            }

            // Only an exact, case-sensitive match on "Pro" picks MainButton. Any other vipCode
            // gets VipButton with the same 167×42dp size, the same label and the same clickBuy
            // callback.
            if (vip.vipCode == "Pro") {
                MainButton(
                    onClick = clickBuy,
                    width = 167.dp,
                    height = 42.dp,
                    text = "立即开通 " + vip.vipName,
                )

            } else {
                VipButton(
                    onClick = clickBuy,
                    modifier = Modifier.width(167.dp).height(42.dp),
                ) {
                    Text(
                        text = "立即开通 " + vip.vipName,
                        color = Color.White,
                        fontSize = 14.sp,
                    )
                }
            }
        }

        // The row shows curPayType and reports a new choice through changePayType. The highlighted
        // option stays unchanged until the caller passes the new value back.
        PayTypeCheckBoxRow(
            modifier = Modifier.padding(vertical = 8.dp).fillMaxWidth().height(42.dp),
            cur = curPayType,
            onChange = changePayType
        )

        Row(
            modifier = Modifier.fillMaxWidth().noRippleClickable {
                // Tapping anywhere in the row sends the opposite of the current checkAgreement
                // value. For example, false sends true. The icon only flips once the caller feeds
                // that value back.
                checkAgreementChange.invoke(!checkAgreement)
            },
            verticalAlignment = Alignment.CenterVertically

        ) {
            // The icon is picked only from checkAgreement and is tinted with the plan color. It
            // has an empty content description.
            Image(
                modifier = Modifier.size(16.dp),
                imageVector = if (checkAgreement) Icons.Filled.CheckCircle
                else Icons.Filled.RadioButtonUnchecked,
                contentDescription = "",
                colorFilter = ColorFilter.tint(color)
            )
            Spacer(modifier = Modifier.width(4.dp))
            val agreement =
                AnnotatedString.Builder().apply {
                    append("我已阅读并同意")
                    // pushLink opens a span that covers everything appended until pop(). The
                    // clickable, underlined, plan-colored link is therefore only the agreement
                    // title, and tapping it calls clickAgreement.
                    pushLink(
                        LinkAnnotation.Clickable(
                            tag = "agreement",
                            styles = TextLinkStyles(
                                style = SpanStyle(
                                    color = color,
                                    textDecoration = TextDecoration.Underline
                                )
                            ),
                            linkInteractionListener = {
                                clickAgreement.invoke()
                            }
                        )
                    )
                    append("《会员协议》")
                    // pop() closes the link span, so any text appended after this would not be
                    // part of the link.
                    pop()
                }.toAnnotatedString()
            // The grey color applies to the plain prefix text, while the link's own SpanStyle
            // color overrides it for the agreement title.
            Text(text = agreement, color = Color(0xFF737599), fontSize = 12.sp)
        }

    }
}
