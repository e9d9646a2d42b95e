/*
 * Builds the VIP purchase screen as one composable that reads a snapshot of `VipDetailUiState` and
 * sends every user action to helper functions that take the view model, the nav controller or the
 * state. The body is a `Box` that layers a decorative image under a column. That column splits
 * into a weighted scrolling area and a purchase bar below it. `curTab` decides which tier's data,
 * colors and set of callbacks go to the rights grid, the buy-type cards and the purchase bar: 0
 * picks `proVip`, and any other value picks `sproVip`. The file ends with a private extension
 * property `v` that reads and writes a `MutableState<Boolean>`'s value.
 */
package com.telravio.deepattract.ui.screen.vip

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.NavHostController
import com.telravio.R
import com.telravio.deepattract.data.model.VipVO
import com.telravio.deepattract.ui.viewmodel.VipDetailUiState
import com.telravio.deepattract.ui.viewmodel.VipDetailViewModel
import com.telravio.deepattract.util.noRippleClickable
import com.telravio.deepattract.util.toPx

// Scaffold content of the VIP detail screen: header, tier tabs, rights grid,
// buy-type cards, tier comparison and, once a payment is known, the purchase bar.
@Composable
internal fun VipDetailContent(
    model: VipDetailViewModel,
    controller: NavHostController,
    state: State<VipDetailUiState>,
    isBuyLogin: MutableState<Boolean>,
    innerPadding: PaddingValues,
) {
    // Reading `state.value` here subscribes this composable to the state. Every new
    // `VipDetailUiState` therefore recomposes the whole tree from this snapshot.
    val vip = state.value
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The image is declared before the `Column`, so the `Box` draws it underneath the column.
        // The offset of 23dp to the right and 56dp down from the top-end corner pushes part of it
        // past the right edge.
        Image(
            painter = painterResource(id = R.drawable.ic_vip_top),
            contentDescription = "",
            modifier = Modifier
                .width(222.dp)
                .height(145.dp)
                .align(Alignment.TopEnd)
                .offset(23.dp, 56.dp)
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {

            // `weight(1f)` gives this area all the height left after the purchase bar below is
            // measured, so the bar stays at the bottom while this area scrolls. Modifier order
            // matters here. The gradient comes before the top inset padding, so it also paints
            // behind the inset. Scrolling applies below the inset, and the 16dp padding sits
            // inside the scrolled content.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(
                        brush = Brush.radialGradient(
                            colors = listOf(Color(0xFFE1CEF8), Color.Transparent),
                            center = Offset(Float.POSITIVE_INFINITY, 0f),
                            radius = 300.dp.toPx(),
                        )
                    )
                    .padding(top = innerPadding.calculateTopPadding())
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "Deep Attract 会员",
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Spacer(Modifier.width(2.dp))
                    Row(
                        modifier = Modifier
                            .background(
                                Color.White,
                                RoundedCornerShape(50)
                            )
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_security),
                            contentDescription = "",
                            modifier = Modifier
                                .size(16.dp)
                        )
                        Text(
                            "权益说明",
                            color = Color(0xFF8879FF),
                            fontSize = 10.sp
                        )
                    }
                }
                Text(
                    "用 AI 看清她的态度、阶段和推进窗口",
                    color = Color(0xFF334491),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(5.dp))

                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    VipTip("更懂关系", "AI 深度分析")
                    VipTip("更准判断", "趋势追踪预警")
                    VipTip("更安心", "隐私安全保护")
                }

                // The tabs, rights grid and buy-type cards show only when both `proVip` and
                // `sproVip` are non-null. This check is what keeps the `!!` calls inside the block
                // from throwing.
                if (vip.proVip != null && vip.sproVip != null) {
                    Spacer(Modifier.height(16.dp))
                    Row(
                        Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The selected tab gets `zIndex` 5 and the other gets 0, so the selected
                        // tab draws on top of its neighbour. This 5 matches the rights box below
                        // it.
                        VipTab(
                            vip.proVip?.vipName ?: "", vip.proVip?.scene ?: "", null, Color(0xFFF0EBFF), Color(0xFFE9E5F4),
                            modifier = Modifier
                                .weight(1f)
                                .zIndex(if (vip.curTab == 0) 5f else 0f)
                                .noRippleClickable(onClick = { selectFirstTab(model) })
                        )
                        VipTab(
                            vip.sproVip?.vipName ?: "", vip.sproVip?.scene ?: "", R.drawable.ic_tj_spro, Color(0xFFFFEDDB), Color(0xFFF8C999),
                            modifier = Modifier
                                .weight(1f)
                                .zIndex(if (vip.curTab == 1) 5f else 0f)
                                .noRippleClickable(onClick = { selectSecondTab(model) })
                        )
                    }
                    // The box has square top corners and rounded bottom corners so it joins the
                    // tab row above. `drawBehind` receives the `State` object rather than the
                    // `vip` snapshot, so the indicator reads the value current at draw time.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .zIndex(5f)
                            .background(
                                Color.White,
                                shape = RoundedCornerShape(bottomStart = 8.dp, bottomEnd = 8.dp, topEnd = 0.dp, topStart = 0.dp)
                            )
                            .drawBehind { drawTabIndicator(Color(0xFFE9E5F4), Color(0xFFF8C999), state) },
                        contentAlignment = Alignment.TopStart
                    ) {
                        // With `curTab` 1, for example, this shows the `sproVip` grid in the brown
                        // palette. With 0 it shows the `proVip` grid in purple.
                        if (vip.curTab == 0) {
                            VipRightGrid(vip.proVip!!, Color(0xFF252366), Color(0xFF8879FF), Color(0xFF334491))
                        } else {
                            VipRightGrid(vip.sproVip!!, Color(0xFF732C07), Color(0xFF732C07), Color(0xFFA6755B))
                        }
                    }
                    Spacer(Modifier.height(9.dp))
                    // The two branches pass different selection helpers: `selectBuyType` for tab 0
                    // and `selectBuyTypeFromList` for any other tab. Both receive `vip.curBuyType`
                    // so the card row can mark the current choice.
                    if (vip.curTab == 0) {
                        VipBuyTypeCardRow(
                            vip.proVip!!,
                            R.drawable.ic_tj_pro,
                            R.drawable.ic_hs_pro,
                            Color(0xFF2814A8), Color(0xFFF6F5FD), Color(0xFFF0EEFB), Color(0xFF8879FF),
                            vip.curBuyType, onClick = { selectBuyType(model, it) }
                        )
                    } else {
                        VipBuyTypeCardRow(
                            vip.sproVip!!,
                            R.drawable.ic_tj_spro,
                            R.drawable.ic_hs_spro,
                            Color(0xFF732C07), Color(0xFFFEFAF2), Color(0xFFFFE8C9), Color(0xFF732C07),
                            vip.curBuyType, onClick = { selectBuyTypeFromList(model, it) }
                        )
                    }
                }

                // This spacer sits outside the tier block, so it shows even when the tiers are
                // null.
                Spacer(Modifier.height(20.dp))
                // The comparison needs all three tiers and does not depend on `curTab`, so it
                // shows whenever `basicVip`, `proVip` and `sproVip` are all non-null.
                if (vip.basicVip != null && vip.proVip != null && vip.sproVip != null) {
                    CompareVIPRight(vip.basicVip!!, vip.proVip!!, vip.sproVip!!)
                }
            }
            // The purchase bar is outside the weighted scrolling column, so it stays fixed below
            // it. It shows only when `getPayment()` returns a non-empty value. That value is
            // recomputed on each recomposition and passed into the bar.
            if (vip.getPayment().isNotEmpty()) {
                if (vip.curTab == 0) {
                    // For tab 0, the bar gets the purple accent and the first set of helpers.
                    // `clickBuy` passes the live `State` and `isBuyLogin` rather than the
                    // snapshot, so the helper sees values current at click time.
                    VipConfirmBuyAction(
                        vip.proVip!!, Color(0xFF8879FF), vip.curBuyType, vip.getPayment(), vip.getPreferential(), vip.checkAgreement, vip.payType,
                        changePayType = { onPayTypeChangedFirst(model, it) },
                        clickAgreement = { openAgreementPage(controller) },
                        checkAgreementChange = { setAgreementChecked(model, it) },
                        clickBuy = { confirmPaymentOrShowDialog(model, state, isBuyLogin) }
                    )
                } else {
                    // For any other tab, the bar gets the brown accent and the `Alt` and `Second`
                    // helpers. Otherwise its arguments match the tab 0 branch one for one, so
                    // changes to either call should be kept in step.
                    VipConfirmBuyAction(
                        vip.sproVip!!, Color(0xFF732C07), vip.curBuyType, vip.getPayment(), vip.getPreferential(), vip.checkAgreement, vip.payType,
                        changePayType = { onPayTypeChangedSecond(model, it) },
                        clickAgreement = { openAgreementPageAlt(controller) },
                        checkAgreementChange = { setAgreementCheckedAlt(model, it) },
                        clickBuy = { confirmPaymentOrShowDialogAlt(model, state, isBuyLogin) }
                    )
                }
            }
        }
    }
}

// 自定义获取值的扩展函数
private var MutableState<Boolean>.v: Boolean
    get() = this.value
    set(value) {
        // Writing `value` on a snapshot `MutableState` makes every composable that reads it
        // recompose. Assigning through `v` therefore has the same effect as assigning `value`
        // directly.
        this.value = value
    }
