/*
 * Holds one shared composable body that renders TitleBar with a fixed title. It is wrapped through
 * composableLambdaInstance under its own integer key, so callers reuse a single instance.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

import com.telravio.deepattract.ui.component.TitleBar

object LoveUpSICAnalyzingScreenLambdas {
    internal val `lambda$_1858971125`: @Composable () -> Unit =
        composableLambdaInstance(
            -1858971125,
            false,
            @Composable {
                TitleBar(
                    title = "分析中",
                )
            }
        ) as @Composable () -> Unit
}
