/*
 * Renders a VIP tier card in Compose: a header row with the tier's icon, name, scene tag and
 * remark, then a wrapping flex grid of its rights. The caller passes a VipVO and three colors.
 * mainColor styles the name and is also passed to each VipRightItem, subColor tints the scene
 * chip, and remarkColor colors the remark line. Null optional fields fall back to a default
 * drawable, empty strings or an empty rights list.
 */
package com.telravio.deepattract.ui.screen.vip

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.FlexBox
import androidx.compose.foundation.layout.FlexJustifyContent
import androidx.compose.foundation.layout.FlexWrap
import com.telravio.R
import com.telravio.deepattract.data.model.DaVipRights
import com.telravio.deepattract.data.model.VipVO
import com.telravio.deepattract.ui.component.Base64Image
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

/**
 * VIP 权益网格组件
 * @param vip VIP 数据对象
 * @param mainColor 主色调
 * @param subColor 副色调
 * @param remarkColor 备注色调
 */
@Composable
fun VipRightGrid(
    vip: VipVO,
    mainColor: Color,
    subColor: Color,
    remarkColor: Color
) {
    // The 20.dp padding wraps both the header and the grid, so the grid's fillMaxWidth spans the
    // card width minus 40.dp.
    Column(modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(20.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null vipIcon shows the bundled drawable at a fixed 36.dp; Base64Image gets no size
            // modifier here.
            if (vip.vipIcon != null) {
                Base64Image(base64 = vip.vipIcon)
            } else {
                Image( painter = painterResource(R.drawable.ic_def_vip_icon), contentDescription = "Base64 Image", modifier = Modifier.size(36.dp))
            }
            Spacer(modifier = Modifier.width(4.dp))
            // weight(1f) gives the name and remark column all width left after the icon and the
            // 4.dp spacer.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = vip.vipName, color = mainColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // background comes before padding so the tint also covers the 10.dp side
                    // padding, and RoundedCornerShape(50) rounds the ends fully. lineHeight comes
                    // from the same 14.dp as the chip height through toPx and toSp. A null scene
                    // still draws the tinted chip, with no text.
                    Text(text = vip.scene ?: "", modifier = Modifier
                        .height(14.dp)
                        .background(subColor.copy(alpha = 0.2f), shape = RoundedCornerShape(50))
                        .padding(horizontal = 10.dp),
                        color = subColor, fontSize = 8.sp, lineHeight = 14.dp.toPx().toSp())
                }
                Text(text = vip.remark ?: "", color = remarkColor, fontSize = 10.sp, lineHeight = 14.sp)
            }
        }
        Spacer(modifier = Modifier.height(20.dp))
        // A null rightsList becomes an empty list, so the FlexBox is still laid out but holds no
        // items.
        FlexBox(config = { configureRightGridFlexBox() }, modifier = Modifier.fillMaxWidth()) {
            (vip.rightsList ?: emptyList()).forEach { rights ->
                VipRightItem(
                    vipRights = rights,
                    mainColor = mainColor,
                    modifier = Modifier.flex { configureRightGridItem() }
                )
            }
        }
    }
}
