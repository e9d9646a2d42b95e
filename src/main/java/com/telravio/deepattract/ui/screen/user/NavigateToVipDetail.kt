/*
 * Navigates the given controller to the "vipDetail" route with default options.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.navigation.NavHostController

internal suspend fun navigateToVipDetail(navHostController: NavHostController) {
    navHostController.navigate("vipDetail")
}
