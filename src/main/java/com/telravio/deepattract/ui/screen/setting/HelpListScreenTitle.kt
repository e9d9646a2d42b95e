/*
 * Stores a composable lambda that draws the title bar of the help center screen.
 */
package com.telravio.deepattract.ui.screen.setting

import androidx.compose.runtime.Composable
import com.telravio.deepattract.ui.component.TitleBar

val helpListScreenTitle: @Composable () -> Unit = {
    TitleBar("帮助中心")
}
