package com.telravio.deepattract.ui.screen.vip

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlexBox
import androidx.compose.foundation.layout.FlexBoxConfig
import androidx.compose.foundation.layout.FlexDirection
import androidx.compose.foundation.layout.FlexJustifyContent
import androidx.compose.foundation.layout.FlexWrap
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.ui.component.Base64Image
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.viewmodel.VipPaySuccessViewModel
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

@Composable
fun VipPaySuccessScreen(viewModel: VipPaySuccessViewModel = viewModel(), orderNo: String) {
    val userVM = LocalUserViewModel.current
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val user by userVM.userInfo.collectAsStateWithLifecycle()

    val navController = LocalNavHostController.current

    // Keyed on Unit, so this runs once each time the screen enters composition. A later change to
    // orderNo does not start a new load.
    LaunchedEffect(Unit) {
        // 调用接口
        viewModel.loadOrderAndVip(orderNo)
        //刷新用户信息
        userVM.refreshUserInfo()
    }

    GlobalState(viewModel)


    val uiStateValue = uiState.orderVO
    val vipVO = uiState.vipVO

    // Nothing inside the scaffold is drawn until both orderVO and vipVO are non-null. Until then
    // only the gradient background shows, and it stays that way if either load never fills them.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFFEBEBFD),
                        Color(0xFFF8F9FE)
                    )
                )
            ),
        topBar = { PaySuccessTitleBar() },
        containerColor = Color.Transparent,
    )
    { paddingValues ->
        if (uiStateValue == null || vipVO == null) return@Scaffold
        //region 内容区域
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Only the exact vipCode "Pro" picks the pro image. Any other code, including
            // different casing, gets the spro image.
            Image(
                painter = painterResource(if (vipVO.vipCode == "Pro") R.drawable.img_vip_pro_payed else R.drawable.img_vip_spro_payed),
                contentDescription = "",
                modifier = Modifier
                    .width(224.dp)
                    .wrapContentHeight()
            )

            Text(
                "支付成功",
                color = Color(0xFF4E1B96),
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold
            )

            Row(horizontalArrangement = Arrangement.Start) {
                Text(
                    "恭喜您已成为",
                    color = Color(0xFF252366),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The name colour is chosen by isSpro, not by vipCode. The image above and this
                // text are driven by different fields.
                Text(
                    vipVO.vipName,
                    color = if (vipVO.isSpro) Color(0xFFEDA33B) else Color(0xFF8879FF),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            Text(
                text = if (vipVO.isSpro) "AI 将持续帮助你深度判断关系，识别变化，把握每一次推进机会" else "AI 将持续帮助你看清她的态度，推进更有方向",
                color = Color(0xFF848BAB),
                fontSize = 9.sp,
            )

            Spacer(Modifier.height(13.dp))

            // The container colour is semi-transparent white, so the background gradient shows
            // through the card.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                colors = CardDefaults.cardColors().copy(
                    containerColor = Color(0x89FFFFFF),
                )
            ) {
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .padding(14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically,) {
                        // When there is no icon data, a 36.dp default image takes its place.
                        if (vipVO.vipIcon != null) {
                            Base64Image(base64 = vipVO.vipIcon!!)
                        } else {
                            Image(
                                painter = painterResource(id = R.drawable.ic_def_vip_icon),
                                contentDescription = "Base64 Image",
                                modifier = Modifier.size(36.dp)
                            )
                        }

                        Spacer(modifier = Modifier.width(4.dp))

                        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    vipVO.vipName,
                                    color = Color(0xFF252366),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                )

                                val color = if (vipVO.isSpro) Color(0xFF98431A) else Color(0xFF8879FF)
                                // The line height is taken from the same 14.dp as the fixed
                                // height, so the single line of text fills the pill. A null scene
                                // still draws an empty pill with its background.
                                Text(
                                    vipVO.scene ?: "",
                                    color = color,
                                    modifier = Modifier
                                        .height(14.dp)
                                        .background(color.copy(alpha = 0.2f), RoundedCornerShape(50))
                                        .padding(horizontal = 10.dp),
                                    fontSize = 8.sp,
                                    lineHeight = 14.dp.toPx().toSp()
                                )
                            }

                            Text(
                                "会员已生效，权益已解锁",
                                color = Color(0xFF848BAB),
                                fontSize = 10.sp,
                                lineHeight = 14.sp
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(4.dp))
                    // A null order number or payment time is shown as an empty value cell, not
                    // hidden.
                    OrderInfoRow(R.drawable.ic_order, "订单编号", uiStateValue.orderNo ?: "")
                    Spacer(modifier = Modifier.height(4.dp))
                    OrderInfoRow(R.drawable.ic_time, "支付时间", uiStateValue.paymentAt ?: "")
                    Spacer(modifier = Modifier.height(4.dp))
                    // The validity date comes from the user info, not the order. It shows the
                    // value held before refreshUserInfo finishes, or an empty string while there
                    // is none.
                    OrderInfoRow(R.drawable.ic_order, "会员有效期", user?.vipEndTime ?: "")
                }
            }

            Spacer(Modifier.height(12.dp))

            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.drawable.ic_rights_title_left),
                    contentDescription = "",
                    modifier = Modifier.size(16.dp)
                )
                Spacer(Modifier.width(2.dp))
                Text(
                    "你已解锁以下权益",
                    color = Color(0xFF252366),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.width(2.dp))
                Image(
                    painter = painterResource(R.drawable.ic_rights_title_right),
                    contentDescription = "",
                    modifier = Modifier.size(16.dp)
                )
            }

            Spacer(Modifier.height(8.dp))
            // The config is remembered so the same instance is reused on recomposition instead of
            // being rebuilt.
            val flexBoxConfig = remember {
                FlexBoxConfig {
                    direction(FlexDirection.Row)
                    wrap(FlexWrap.Wrap)
                    justifyContent(FlexJustifyContent.SpaceAround)
                    gap(8.dp)
                }
            }
            // Each right is a fixed 80.dp cell. Rows wrap when they run out of width and spread
            // leftover space around the cells.
            FlexBox(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 17.dp),
                flexBoxConfig
            ) {
                // A null or empty rightsList leaves the box empty. Padding is applied last, so it
                // insets only the item content and not the background or shadow.
                vipVO.rightsList?.forEach { item ->
                    VipRightItem(
                        modifier = Modifier
                            .width(80.dp)
                            .height(100.dp)
                            .dropShadow(
                                shape = RoundedCornerShape(8.dp),
                                shadow = Shadow(
                                    radius = 8.dp,
                                    color = Color(0x148879FF),
                                    alpha = 0.1f,
                                    offset = DpOffset(
                                        x = 0.dp,
                                        y = 4.dp
                                    )
                                )
                            )
                            .background(Color(0xFFFDFDFF), RoundedCornerShape(8.dp))
                            .padding(vertical = 13.dp, horizontal = 4.dp),
                        item,
                        Color(0xFF252366)
                    )
                }
            }


            // This weighted spacer takes all leftover height, pushing the button toward the
            // bottom. If the content is taller than the screen, it gets no space.
            Spacer(Modifier.weight(1f))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(25.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Leaves the screen by popping it off the back stack, returning to whatever opened
                // it.
                MainButton(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier.weight(1f),
                    text = "开始使用"
                )
            }

            Spacer(Modifier.height(30.dp))

        }

        //endregion
    }
}

/**
 * A two-cell row: a fixed 90×23 dp label cell with an icon and title, then a value cell that takes
 * the rest of the width.
 */
@Composable
fun OrderInfoRow(icon: Int, title: String, text: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Row(modifier = Modifier
            .width(90.dp)
            .height(23.dp)
            .background(Color(0xFFF6F6FC)),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(icon),
                contentDescription = "",
                modifier = Modifier.size(12.dp)
            )

            Spacer(Modifier.width(4.dp))

            Text(title, color = Color(0xFF252366), fontSize = 10.sp)
        }

        // The line height uses the same 23.dp as the row height, so one line fills the cell.
        // maxLines = 1 with Ellipsis keeps a long order number or time inside it.
        Text(text, color = Color(0xFF252366),
            fontSize = 10.sp,
            modifier = Modifier
                .height(23.dp)
                .weight(1f)
                .background(Color(0xFFFFFFFF))
                .padding(horizontal = 10.dp),
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            lineHeight = 23.dp.toPx().toSp()
        )
    }
}
