/*
 * Stores a composable lambda that draws the title bar of the privacy and data authorization
 * screen.
 */
package com.telravio.deepattract.ui.screen.setting

import androidx.compose.runtime.Composable
import com.telravio.deepattract.ui.component.TitleBar

val agreementScreenTitle: @Composable () -> Unit = {
    TitleBar("隐私与数据授权")
}
