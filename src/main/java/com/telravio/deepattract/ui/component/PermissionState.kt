/*
 * Tracks one Android runtime permission for Compose. The grant state is read when first composed,
 * updated by the request launcher's result and re-read on demand through checkPermission.
 * Permanent denial is derived from three facts: a request finished, it was not granted, and the
 * system no longer offers a rationale. findActivity unwraps the Compose context for the rationale
 * check, and openAppSettings opens the app's system details page.
 */
package com.telravio.deepattract.ui.component

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

@Composable
fun rememberRefreshablePermissionState(permission: String): RefreshablePermissionState {
    val context = LocalContext.current
    // The check runs once, since remember has no keys; later changes made outside the app appear
    // only after checkPermission or a launcher result.
    val hasPermission = remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED
        )
    }

    val refresh = remember(context, permission) {
        {
            hasPermission.value =
                ContextCompat.checkSelfPermission(context, permission) ==
                    PackageManager.PERMISSION_GRANTED
        }
    }
    // Read again on every recomposition. The Activity is found by unwrapping LocalContext; with no
    // Activity, no rationale is reported.
    val showRationale =
        context.findActivity()?.let { ActivityCompat.shouldShowRequestPermissionRationale(it, permission) } ?: false
    // Rationale is also false before any request, so without this flag a permission never asked
    // for would look permanently denied.
    val hasRequested = remember(permission) { mutableStateOf(false) }

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        hasPermission.value = granted
        hasRequested.value = true
    }

    val requestPermission = remember(launcher, permission) {
        {
            launcher.launch(permission)
        }
    }

    return RefreshablePermissionState(
        isGranted = hasPermission.value,
        isPermanentlyDenied = hasRequested.value && !hasPermission.value && !showRationale,
        requestPermission = requestPermission,
        checkPermission = refresh
    )
}

fun Context.findActivity(): Activity? {
    var currentContext = this
    // Walks the baseContext chain through wrappers and returns null once a context is not a
    // wrapper.
    while (currentContext is ContextWrapper) {
        if (currentContext is Activity) {
            return currentContext
        }
        currentContext = currentContext.baseContext
    }
    return null
}

/**
 * 打开应用系统设置页
 */
fun Context.openAppSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
        data = Uri.parse("package:$packageName")
        // NEW_TASK lets this start from a context that is not an Activity.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(intent)
}
