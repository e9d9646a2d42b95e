/*
 * Draws the bottom purchase sheet for a course: a total price with subtitle, a buy button, a
 * payment-type selector and an agreement checkbox with a tappable agreement link. Everything shown
 * is read from the BuyCourseInfo passed in, and every user action is only forwarded through a
 * callback. The selected payment type and the checkbox therefore change on screen only after the
 * caller updates the info and recomposes.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import com.telravio.deepattract.ui.viewmodel.BuyCourseInfo
import com.telravio.deepattract.util.noRippleClickable

/**
 * Holds no state of its own. The caller owns the checkbox and payment-type values and must write
 * them back into info for the UI to reflect a tap.
 */
@Composable
fun CourseConfirmBuyAction(
    info: BuyCourseInfo,
    changePayType: (String) -> Unit,
    clickAgreement: () -> Unit,
    checkAgreementChange: (Boolean) -> Unit,
    clickBuy: () -> Unit
){
    // Modifier order matters here. dropShadow comes before background, so the shadow is drawn
    // behind the white rounded sheet. The -9dp y offset pushes the shadow above the sheet's top
    // edge. Padding is applied after background, so the white fill reaches under the navigation
    // bar while the content sits above it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .dropShadow(
                shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
                shadow = Shadow(
                    radius = 20.dp,
                    color = Color(0x4FE0D9FC),
                    offset = DpOffset(0.dp, (-9).dp),
                    alpha = 1f
                )
            )
            .background(
                color = Color.White,
                shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
            )
            .navigationBarsPadding()
            .padding(horizontal = 15.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        // The price column on the left and the fixed-width button on the right share one line.
        Row (
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ){
            // weight(1f) gives this column whatever width is left after the 190dp button, so a
            // long subtitle wraps instead of pushing the button away.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The children align by baseline, so the 14sp label, 16sp currency sign and 32sp
                // price share one text baseline rather than lining up by their box edges.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // A lineHeight equal to the font size keeps each text box tight to its glyphs.
                    Text(
                        modifier = Modifier.alignByBaseline(),
                        text = "合计",
                        color = Color(0xFF252366),
                        fontSize = 14.sp,
                        lineHeight = 14.sp
                    )
                    Text(
                        modifier = Modifier.alignByBaseline(),
                        text = "\u00a5",
                        color = Color(0xFF8879FF),
                        fontSize = 16.sp,
                        lineHeight = 16.sp
                    )
                    // price is a String and is shown as given, with no number formatting.
                    Text(
                        modifier = Modifier.alignByBaseline(),
                        text = info.price,
                        color = Color(0xFF8879FF),
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 32.sp
                    )
                }
                // The subtitle sits under the price row inside the weighted column.
                Text(
                    text = info.subtitle,
                    color = Color(0xFF848BAB),
                    fontSize = 10.sp,
                )
            }
            // The label joins the currency sign, the price and btnText. For example, price "99"
            // and btnText "Buy" give "¥99 Buy".
            MainButton(
                onClick = { clickBuy() },
                width = 190.dp,
                height = 42.dp,
                text = "\u00a5${info.price} ${info.btnText}"
            )
        }
        // 支付方式
        PayTypeCheckBoxRow(
            modifier = Modifier
                .padding(vertical = 8.dp)
                .fillMaxWidth()
                .height(42.dp),
            cur = info.payType,
            onChange = changePayType
        )
        // 同意协议
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .noRippleClickable {
                    // Sends the negation of the current value. Tapping anywhere in the row when
                    // checkAgreement is false calls checkAgreementChange(true).
                    checkAgreementChange(!info.checkAgreement)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is chosen from info.checkAgreement on each recomposition, so it flips only
            // once the caller stores the new value.
            Image(
                modifier = Modifier.size(16.dp),
                imageVector = if (info.checkAgreement) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                contentDescription = "",
                colorFilter = ColorFilter.tint(color = Color(0xFF8879FF)),
            )
            Spacer(modifier = Modifier.width(4.dp))
            // Builds the agreement sentence so that only the bracketed title becomes a clickable
            // link.
            val text = buildAnnotatedString {
                append("付款即表示同意")
                // The link's SpanStyle overrides the Text colour for this span only and underlines
                // it. A tap on the span runs clickAgreement.
                withLink(
                    link = LinkAnnotation.Clickable(
                        tag = "agreement",
                        styles = TextLinkStyles(
                            SpanStyle(
                                color = Color(color = 0xFF8879FF),
                                textDecoration = TextDecoration.Underline
                            )
                        ),
                        linkInteractionListener = { clickAgreement() }
                    )
                ){
                    append("《课程购买协议》")
                }
            }
            // The plain part of the sentence uses this colour and size, and the link span keeps
            // its own styling.
            Text(
                text = text,
                color = Color(0xFF737599),
                fontSize = 12.sp
            )
        }
    }
}
