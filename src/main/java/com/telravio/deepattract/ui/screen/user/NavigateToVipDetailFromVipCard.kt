/*
 * This file-private helper also opens the "vipDetail" route on the given controller.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.navigation.NavHostController

private suspend fun navigateToVipDetailFromVipCard(navHostController: NavHostController) {
    navHostController.navigate("vipDetail")
}
