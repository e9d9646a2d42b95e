/*
 * Declares static composition locals that pass the user view model, the global toast manager and
 * the navigation controller down the Compose tree; reading any of them with no provider throws
 * IllegalStateException through error().
 */
package com.telravio.deepattract.data.local

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavHostController
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel

/**
 * 提供UserInfoViewModel的Composition局部变量
 * 用于在Compose树中传递UserInfoViewModel实例
 */
val LocalUserViewModel = staticCompositionLocalOf<UserInfoViewModel> { error("UserViewModel not provided") }

val LocalGlobalToastManager = staticCompositionLocalOf<GlobalToastManager> { error("No GlobalToastManager provided") }

val LocalNavHostController = staticCompositionLocalOf<NavHostController> { error("No LocalNavHostController provided") }
