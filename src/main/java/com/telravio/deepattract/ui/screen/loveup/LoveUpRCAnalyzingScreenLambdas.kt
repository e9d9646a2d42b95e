/*
 * Supplies the analyzing screen's title bar as a reusable composable lambda.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.runtime.Composable

import com.telravio.deepattract.ui.component.TitleBar

internal val analyzingTitleBar: @Composable () -> Unit = { TitleBar("分析中") }
