/*
 * Draws one VIP plan as a card inside a rounded gradient box, with extra painting from
 * drawVipBackground behind the content. The left column holds the plan name with a code badge, two
 * fixed pitch lines and an optional wrapping grid of rights. The right side holds the upgrade
 * button, whose label depends on userHas. The navigation controller, resources and user view model
 * come from composition locals, and only the upgrade click uses the model and controller.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlexBox
import androidx.compose.foundation.layout.FlexBoxConfig
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.data.model.VipVO
import com.telravio.deepattract.ui.component.VipButton

// Lays out a VIP plan's summary card: name badge, pitch texts, rights list and the upgrade button.
@Composable
fun VipCard(vip: VipVO, userHas: Boolean) {
    // These locals must be provided by an ancestor; resources feed the painting behind the card,
    // and model and controller feed the upgrade click.
    val controller = LocalNavHostController.current
    val resources = LocalResources.current
    val model = LocalUserViewModel.current
    // The infinite end y makes the gradient run across the full box height, and drawBehind paints
    // after the gradient but under the children.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.linearGradient(
                    colors = listOf(Color(0xB5F7F7FF), Color(0xE1FFFFFF)),
                    start = Offset(0f, 0f),
                    end = Offset(0f, Float.POSITIVE_INFINITY)
                ),
                shape = RoundedCornerShape(8.dp)
            )
            .drawBehind { drawVipBackground(resources, this) },
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 14.dp)
        ) {
            // weight(1f) gives the column whatever width is left after the 10dp spacer and the
            // fixed 112dp button.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = "Deep Attract ${vip.vipName}", color = Color(0xFF252366),
                        fontSize = 14.sp, fontWeight = FontWeight.ExtraBold
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    // The badge is fixed at 32x18dp and its click does nothing, so it only shows
                    // the code text.
                    VipButton(
                        modifier = Modifier
                            .width(32.dp)
                            .height(18.dp),
                        onClick = ::vipCardEmptyClick,
                        content = {
                            vipCodeText(vip)
                        }
                    )
                }
                Text(
                    text = "开通后解锁深度关系判断能力", color = Color(0xFF252366),
                    fontSize = 12.sp, fontWeight = FontWeight.Bold
                )
                Text(
                    text = "看清她的真实态度，识别关系阶段和推进窗口",
                    color = Color(0xFF848BAB),
                    fontSize = 9.sp
                )
                // A null rightsList skips the grid entirely, while an empty list still adds an
                // empty FlexBox.
                vip.rightsList?.let {
                    // Without keys, the config is built once while this block stays in composition
                    // and is not rebuilt on later recompositions.
                    val config = remember { FlexBoxConfig { vipFlexConfig()(this) } }
                    FlexBox(modifier = Modifier.fillMaxWidth(), config = config) {
                        // This inner it is each rights item and shadows the list.
                        it.forEach {
                            VipRightsCard(it)
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.width(10.dp))
            // Keying on model and controller keeps the same lambda across recompositions until one
            // of them changes.
            val onUpgradeClick = remember(model, controller) { { requireLoginNavigation(model, controller) } }
            // Bottom alignment pins the button to the row's bottom edge as the column grows.
            VipButton(
                modifier = Modifier
                    .width(112.dp)
                    .height(27.dp)
                    .align(Alignment.Bottom),
                onClick = onUpgradeClick,
                content = {
                    vipActionText(userHas, vip)
                }
            )
        }
    }
}

/**
 * A named no-op so the badge can take a plain function reference as its click.
 */
private fun vipCardEmptyClick() = Unit
