/*
 * Builds the user screen's VIP card pieces: a scaled background bitmap painted into a DrawScope,
 * small text and layout helpers driven by a VipVO, and a helper that opens the VIP detail route
 * through the view model's login check. VipRightsCard turns one DaVipRights into a fixed-size
 * chip, taking its icon from embedded Base64 data when present and from a bundled drawable
 * otherwise.
 */
package com.telravio.deepattract.ui.screen.user

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.FlexBoxConfigScope
import androidx.compose.foundation.layout.FlexDirection
import androidx.compose.foundation.layout.FlexJustifyContent
import androidx.compose.foundation.layout.FlexWrap
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.telravio.R
import com.telravio.deepattract.data.model.DaVipRights
import com.telravio.deepattract.data.model.VipVO
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel

// This file shows part of the user screen's top-level code: helpers for the VIP card
// (background drawing, code text, action text, flex layout, login-guarded click) and the VIP rights card.

// Draws the VIP background image scaled to 150x137 dp, aligned to the right edge, 5 dp from the top.
internal fun drawVipBackground(resources: Resources, drawScope: DrawScope) {
    with(drawScope) {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_user_vip_bg)
        // The dp sizes are converted with the scope's density, so the bitmap stays 150x137 dp on
        // any screen; the last argument requests filtered scaling.
        val image = Bitmap.createScaledBitmap(
            bitmap,
            150.dp.toPx().toInt(),
            137.dp.toPx().toInt(),
            true
        ).asImageBitmap()
        val top = 5.dp.toPx()
        // Subtracting the 150 dp image width from the canvas width right-aligns it: on a 360 dp
        // canvas the image starts at 210 dp and ends flush with the right edge.
        drawImage(image, topLeft = Offset(size.width - 150.dp.toPx(), top))
    }
}

@Composable
internal fun vipCodeText(vo: VipVO) {
    Text(vo.vipCode, color = Color(0xFF7A4500), fontSize = 9.sp, lineHeight = 9.sp)
}

@Composable
internal fun vipActionText(opened: Boolean, vo: VipVO) {
    // The opened flag picks the wording: a view-rights prompt for members, a subscribe prompt
    // otherwise. Both use the same vipCode and color.
    if (opened) {
        Text("查看 ${vo.vipCode} 权益 >", color = Color(0xFF7A4500), fontSize = 10.sp)
    } else {
        Text("开通 ${vo.vipCode} 会员 >", color = Color(0xFF7A4500), fontSize = 10.sp)
    }
}

/**
 * Returned as a lambda so callers can hand it straight to a flex container; items run left to
 * right, wrap when a row fills and keep 5 dp apart.
 */
internal fun vipFlexConfig(): FlexBoxConfigScope.() -> Unit = {
    wrap(FlexWrap.Wrap)
    direction(FlexDirection.Row)
    justifyContent(FlexJustifyContent.Start)
    gap(5.dp)
}

// Navigates only once the user is logged in.
internal fun requireLoginNavigation(userInfoViewModel: UserInfoViewModel, navHostController: NavHostController) {
    userInfoViewModel.requireLogin {
        // The route string must match a destination registered on this controller's graph.
        navHostController.navigate("vipDetail")
    }
}

@Composable
fun VipRightsCard(data: DaVipRights) {
    // The size is fixed at 40 by 105 dp, so after the horizontal padding the 17 dp icon, 5 dp
    // spacer and text column share 95 dp of width.
    Row(
        Modifier
            .height(40.dp)
            .width(105.dp)
            .background(Color.White, shape = RoundedCornerShape(4.dp))
            .padding(horizontal = 5.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (data.rightsIcon != null) {
            // The icon is a data URI; decode the part after the comma
            val bitmap = remember(data.rightsIcon) {
                // Keying remember on rightsIcon means decoding reruns only when the string
                // changes. substringAfter returns the whole string when there is no comma, so
                // "data:image/png;base64,AAAA" yields "AAAA" and a bare Base64 string passes
                // through unchanged.
                val bytes = Base64.decode(data.rightsIcon.substringAfter(","), Base64.NO_WRAP)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)!!.asImageBitmap()
            }
            Image(bitmap = bitmap, contentDescription = "Base64 Image", modifier = Modifier.size(17.dp))
        } else {
            // The fallback drawable uses the same 17 dp size, so the layout is identical in both
            // branches.
            Image(
                painter = painterResource(id = R.drawable.ic_common_rights),
                contentDescription = "Base64 Image",
                modifier = Modifier.size(17.dp)
            )
        }
        Spacer(Modifier.width(5.dp))
        Column {
            Text(
                data.rightsName,
                color = Color(0xFF252366),
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 10.sp
            )
            // A null remark shows as empty text, and a long one is cut to one line ending in an
            // ellipsis.
            Text(
                data.rightsRemark ?: "",
                color = Color(0xFF848BAB),
                fontSize = 9.sp,
                lineHeight = 10.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
