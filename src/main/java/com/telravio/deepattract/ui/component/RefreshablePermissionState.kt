/*
 * Holds the permission flags with two caller-supplied callbacks, one to request and one to
 * re-check.
 */
package com.telravio.deepattract.ui.component

data class RefreshablePermissionState(
    val isGranted: Boolean,
    val isPermanentlyDenied: Boolean,
    val requestPermission: () -> Unit,
    val checkPermission: () -> Unit
)
