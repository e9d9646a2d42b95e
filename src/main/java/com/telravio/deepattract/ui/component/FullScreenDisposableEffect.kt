/*
 * When its Compose effect is disposed, shows the hosting activity's status and navigation bars
 * again and drops any forced screen orientation.
 */
package com.telravio.deepattract.ui.component

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Fullscreen DisposableEffect — restore system bars and orientation on dispose. */
internal class FullScreenDisposableEffect(
    private val context: Context,
) : DisposableEffectResult {
    @Suppress("DEPRECATION")
    override fun dispose() {
        // Only an Activity has a window and orientation to restore, so with any other context both
        // steps do nothing.
        val activity = context as? Activity
        if (activity != null) {
            @Suppress("DEPRECATION")
            WindowInsetsControllerCompat(
                activity.window, activity.window.decorView
            ).show(WindowInsetsCompat.Type.systemBars())
        }
        @Suppress("DEPRECATION")
        activity?.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
