/*
 * Shows the user's order history as a full-screen list of order cards under a title bar.
 * UserOrderScreen collects two state flows from UserOrderViewModel, the order list and a shared
 * base state carrying an HTTP loading flag, and picks one of three bodies: a spinner, an empty
 * placeholder or a lazy list. Each list row is drawn by OrderItem from a single OrderVO. No
 * fetching happens here; the view model is expected to fill orderList and toggle httpLoading.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.deepattract.data.model.OrderVO
import com.telravio.deepattract.ui.component.EmptyData
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.viewmodel.UserOrderViewModel

/**
 * The default argument obtains the view model scoped to the current owner, so callers may omit it;
 * both flows are collected lifecycle-aware and recomposition follows either changing.
 */
@Composable fun UserOrderScreen(model: UserOrderViewModel = viewModel()){
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val baseUiState by model.baseUiState.collectAsStateWithLifecycle()
    GlobalState(model)

    Scaffold(modifier = Modifier
        .fillMaxSize()
        .background(color = Color(0xfff8f9fe)),
        topBar = { UserOrderTitleBar() }
    ){
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(it)){
            // Branch order matters: the loading check comes first, so the spinner replaces the
            // list even when orders are already present, and the empty placeholder appears only
            // once loading is not true.
            when {
                // Comparing with true means any other value, including null if the field is
                // nullable, counts as not loading.
                baseUiState.httpLoading==true-> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = Color(0xff8879ff),
                    )
                }
                uiState.orderList.isEmpty() -> {
                    EmptyData(
                        modifier = Modifier.fillMaxSize().align(Alignment.Center),
                        text = "暂无任何订单"
                    )
                }
                else -> {
                    // Cards are separated by 8dp; no item keys are given, so rows are identified
                    // by position.
                    LazyColumn(modifier = Modifier.fillMaxSize(),verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(uiState.orderList){OrderItem(it)}
                    }
                }
            }
        }
    }
}

@Composable fun OrderItem(item:OrderVO){
    // Modifier order builds the card: the 16dp outer padding insets it from the screen edges, the
    // white rounded background fills what remains, and the 14dp padding then insets the content
    // inside that background.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .background(color = Color.White, shape = RoundedCornerShape(8.dp))
            .padding(14.dp)
            .dropShadow(
                shape = RoundedCornerShape(8.dp),
                shadow = Shadow(
                    radius = 8.dp,
                    color = Color(0x148879ff),
                    offset = DpOffset(0.dp, 4.dp),
                    alpha = 0.1f
                )
            )
    ) {
        Text(text = "订单编号: ${item.orderNo}", color = Color(0xff848bab), fontSize = 12.sp)
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth()) {
            Image(painter = painterResource(item.getOrderIcon()), contentDescription = "", modifier = Modifier.size(64.dp))
            Spacer(Modifier.width(16.dp))
            // weight(1f) gives this column all width left between the 64dp icon and the amount,
            // and the fixed 64dp height with SpaceBetween spreads the three text lines to match
            // the icon's height.
            Column(modifier = Modifier.weight(1f).height(64.dp), verticalArrangement = Arrangement.SpaceBetween) {
                Text(text = item.productTypeLabel, color = Color(0xff252366), fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 14.sp)
                Text(text = item.title, color = Color(0xff848bab), fontSize = 12.sp, lineHeight = 12.sp)
                // A null payment time renders as an empty line, keeping the three-line spacing
                // intact.
                Text(text = item.paymentAt?:"", color = Color(0xff848bab), fontSize = 12.sp, lineHeight = 12.sp)
            }
            Spacer(Modifier.width(16.dp))
            // Bottom alignment places the amount level with the last text line rather than the top
            // of the row.
            Text(text = "¥${item.amount}", modifier = Modifier.align(Alignment.Bottom), color = Color(0xff252366), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
