/*
 * Stores a composable lambda that draws the title bar of the settings screen.
 */
package com.telravio.deepattract.ui.screen.setting

import androidx.compose.runtime.Composable
import com.telravio.deepattract.ui.component.TitleBar

val setCenterScreenTitle: @Composable () -> Unit = {
        TitleBar("设置")
}
