/*
 * Lays out three equal-width purchase cards side by side and reports a tap as plan number 1, 2 or
 * 3, which the caller passes back as selected so the matching card is drawn as selected. Each card
 * reads its prices and remark from the VipVO, and a missing current or old price becomes an empty
 * string. The remaining top-level functions run the callback they are given, and one supplies the
 * confirm button's text.
 */
package com.telravio.deepattract.ui.screen.vip

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.data.model.VipVO

/**
 * A selected value outside 1 to 3, such as 0, leaves every card unselected.
 */
@Composable
fun VipBuyTypeCardRow(
    vip: VipVO,
    tjIcon: Int,
    hsIcon: Int,
    mainColor: Color,
    selectedColor: Color,
    remarkBgColor: Color,
    remarkColor: Color,
    selected: Int,
    onClick: (Int) -> Unit
) {
    // Top alignment keeps cards of different heights level along their upper edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Month card
        Box(modifier = Modifier.weight(1f)) {
            VipBuyTypeCardItem(
                label = "月卡",
                price = vip.priceMonth ?: "",
                time = "月",
                oldPrice = vip.priceMonthOld ?: "",
                remark = vip.monthPriceRemark,
                mainColor = mainColor,
                selectedColor = selectedColor,
                remarkBgColor = remarkBgColor,
                remarkColor = remarkColor,
                isSelected = selected == 1,
                icon = null,
                onCLick = { onClick(1) }
            )
        }

        // Quarter card
        Box(modifier = Modifier.weight(1f)) {
            // Only the quarter and year cards carry an icon; the month card passes null.
            VipBuyTypeCardItem(
                label = "季卡",
                price = vip.priceQuarter ?: "",
                time = "季",
                oldPrice = vip.priceQuarterOld ?: "",
                remark = vip.quarterPriceRemark,
                mainColor = mainColor,
                selectedColor = selectedColor,
                remarkBgColor = remarkBgColor,
                remarkColor = remarkColor,
                isSelected = selected == 2,
                icon = tjIcon,
                onCLick = { onClick(2) }
            )
        }

        // Year card
        Box(modifier = Modifier.weight(1f)) {
            VipBuyTypeCardItem(
                label = "年卡",
                price = vip.priceYear ?: "",
                time = "年",
                oldPrice = vip.priceYearOld ?: "",
                remark = vip.yearPriceRemark,
                mainColor = mainColor,
                selectedColor = selectedColor,
                remarkBgColor = remarkBgColor,
                remarkColor = remarkColor,
                isSelected = selected == 3,
                icon = hsIcon,
                onCLick = { onClick(3) }
            )
        }
    }
}

/**
 * Runs the given function straight away, with no work of its own.
 */
fun onConfirmBuyClick(function: () -> Unit) {
    function()
}

fun onConfirmBuyButtonClick(function: () -> Unit) {
    function()
}

// Label shown inside the confirm-buy button
@Composable
fun BoxScope.ConfirmBuyButtonLabel(vo: VipVO) {
    // The text colour is fixed here rather than taken from the colours passed to the card row.
    Text("立即开通 ${vo.vipName}", color = Color(0xFF7A4500), fontSize = 14.sp, fontWeight = FontWeight.Bold)
}

// Passes the inverted checked state on
fun toggleChecked(function: (Boolean) -> Unit, z: Boolean) {
    // For example, z = true calls function(false).
    function(!z)
}

/**
 * Runs the given function straight away, with no work of its own.
 */
fun onLinkClick(function: () -> Unit, it: LinkAnnotation) {
    function()
}
