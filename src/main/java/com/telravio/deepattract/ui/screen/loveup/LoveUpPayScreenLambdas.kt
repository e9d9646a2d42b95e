/*
 * Holds prebuilt Compose slot lambdas for the pay screen: a title bar, two styled card bodies and
 * an empty body. The two bodies share layout, sizes and text and differ only in background and
 * heading colors. payEmptyScope lets a caller fill a ColumnScope slot with nothing.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telravio.deepattract.ui.component.TitleBar

internal val payTitleBar: @Composable () -> Unit = { TitleBar("恋爱成长诊断卡") }

// Content blocks passed to LoveUpCardContent.
internal val payCardBody: @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFFEF2FA), RoundedCornerShape(8.dp))
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The heading takes the pink accent, while the line below keeps the shared dark blue, set
        // at 12.sp with a 15.sp line height.
        Text("输出结果", color = Color(0xFFF862BB), fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text("关系类型·推进可能性·当前建议风险提醒·下一步行动方案", color = Color(0xFF252366), fontSize = 12.sp, lineHeight = 15.sp)
    }
}

/**
 * Same structure and text as payCardBody with a lavender background and violet heading, so
 * swapping the two changes only the color theme.
 */
internal val payCardBodyAlt: @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF6F4FE), RoundedCornerShape(8.dp))
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("输出结果", color = Color(0xFF8879FF), fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text("关系类型·推进可能性·当前建议风险提醒·下一步行动方案", color = Color(0xFF252366), fontSize = 12.sp, lineHeight = 15.sp)
    }
}

/**
 * Emits no composables, so the slot adds no height to the card.
 */
internal val payEmptyScope: @Composable ColumnScope.() -> Unit = {}
