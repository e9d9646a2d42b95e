/*
 * AppTheme wraps content in MaterialTheme with one fixed light color scheme built from the
 * Color.kt palette and the Type.kt Typography. Outside edit mode it first styles the status bar.
 * It reads the activity theme's statusBarColor and tries a reflective HarmonyOS window call. Any
 * exception from that call switches to the standard Android window flag and insets-controller
 * path.
 */
package com.telravio.deepattract.ui.theme

import android.app.Activity
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val LightColorScheme = lightColorScheme(
    primary = PrimaryLight,
    onPrimary = TextWhite,
    onPrimaryContainer = TextWhite,
    secondary = PrimaryMedium,
    onSecondary = TextWhite,
    tertiary = PrimaryLight,
    onTertiary = TextWhite,
    background = BackgroundLight,
    onBackground = TextPrimary,
    surface = SurfaceLight,
    onSurface = TextPrimary,
    surfaceVariant = BackgroundLight,
    outline = DividerColor,
)

@Composable
fun AppTheme(
    dynamicColor: Boolean = false, // 动态取色
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> LightColorScheme
        else -> LightColorScheme
    }

    val view = LocalView.current

    if (!view.isInEditMode) {
        val isLightTheme = true // 是否浅色主题

        // If the context is not an Activity, this return exits AppTheme itself, so MaterialTheme
        // and content are not composed.
        val activity = view.context as? Activity ?: return
        val window = activity.window

        val statusBarValue = TypedValue()
        // With resolveRefs set to true, references are followed and data ends up holding the ARGB
        // color int.
        activity.theme.resolveAttribute(android.R.attr.statusBarColor, statusBarValue, true)
        val themeStatusBarColor = statusBarValue.data
        try {
            // On stock Android the reflective lookup throws NoSuchMethodException, which is what
            // sends control to the fallback.
            setHarmonyOSStatusBarStyle(window, isLightTheme, themeStatusBarColor)
        } catch (_: Exception) {
            // fallback to android standard
            setAndroidStatusBarStyle(window, view, isLightTheme, themeStatusBarColor)
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}

private fun setHarmonyOSStatusBarStyle(
    window: Window,
    isLightStatusBar: Boolean,
    statusBarColor: Int
) {
    val windowManager = window.javaClass.getMethod("getWindowManager")
        .invoke(window)

    val systemType = windowManager?.javaClass
        ?.getMethod("setWindowSystemBarProperties", Map::class.java)

    val sysPropMap = mutableMapOf<String, String>().apply {
        // %08X prints the int as eight hex digits, treated as unsigned, so 0xFF252366 becomes
        // "#FF252366".
        put("statusBarColor", String.format("#%08X", statusBarColor))
        if (isLightStatusBar) {
            put("statusBarContentColor", "#FF000000") // 图标深色
        } else {
            put("statusBarContentColor", "#FFFFFFFF") // 图标浅色
        }
    }

    // If windowManager or the method is null, the safe call skips the invocation and nothing is
    // applied. No exception is raised, so the fallback does not run either.
    systemType?.invoke(windowManager, sysPropMap)
}

private fun setAndroidStatusBarStyle(
    window: Window,
    view: android.view.View,
    isLightStatusBar: Boolean,
    statusBarColor: Int
) {
    // 状态栏颜色
    window.apply {
        // Without this flag, the window does not draw the status bar background, so the color set
        // below would not show.
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        setStatusBarColor(statusBarColor)
    }

    val windowInsetsController = WindowCompat.getInsetsController(window, view)
    // true requests dark status bar icons for a light background.
    windowInsetsController.isAppearanceLightStatusBars = isLightStatusBar
}
