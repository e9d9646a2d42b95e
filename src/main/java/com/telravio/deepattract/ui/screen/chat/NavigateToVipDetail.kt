/*
 * Navigates the given controller to the route named vipDetail.
 */
package com.telravio.deepattract.ui.screen.chat

import androidx.navigation.NavHostController

suspend fun navigateToVipDetail(navHostController: NavHostController) {
    navHostController.navigate("vipDetail")
}
