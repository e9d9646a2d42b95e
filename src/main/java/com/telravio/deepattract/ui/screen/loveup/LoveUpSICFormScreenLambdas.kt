/*
 * Keeps a single composable body that renders TitleBar with a fixed title. It is built once
 * through composableLambdaInstance under its own integer key and shared by every caller.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

import com.telravio.deepattract.ui.component.TitleBar

object LoveUpSICFormScreenLambdas {
    internal val `lambda$36246329`: @Composable () -> Unit =
        composableLambdaInstance(
            36246329,
            false,
            @Composable {
                TitleBar(
                    title = "自我提升卡",
                )
            }
        ) as @Composable () -> Unit
}
