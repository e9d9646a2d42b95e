/*
 * Gives composables a Vibrator that is looked up once and kept across recompositions.
 */
package com.telravio.deepattract.ui.component

import android.content.Context
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberVibratorManager(): Vibrator {
    val context = LocalContext.current
    return remember {
        // From API 31 the default vibrator comes from VibratorManager, and older releases use the
        // deprecated VIBRATOR_SERVICE lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }
}
