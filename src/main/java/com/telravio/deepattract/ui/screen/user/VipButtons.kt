/*
 * Provides two fixed text labels, one to open a membership and one to renew it, in one shared
 * brown 12sp style; the BoxScope receiver means they can only be called inside a Box.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
fun BoxScope.VipButtonOpenMember() =
    Text(text = "开通会员 >", color = Color(0xFF7A4500), fontSize = 12.sp)

/**
 * Its color and size are copied from VipButtonOpenMember, so a style change must be made in both.
 */
@Composable
fun BoxScope.VipButtonRenew() =
    Text(text = "续费会员 >", color = Color(0xFF7A4500), fontSize = 12.sp)
