package com.telravio.deepattract.ui.screen.consult

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.telravio.deepattract.ui.component.TitleBar

/**
 * Holds one composable lambda, created together with the object, that draws the consult title bar
 * on a transparent background.
 */
object ConsultScreenComposables {
    val consultTitleBarLambda: @Composable () -> Unit = {
        TitleBar("开启咨询服务", null, false, Color.Transparent)
    }
}
