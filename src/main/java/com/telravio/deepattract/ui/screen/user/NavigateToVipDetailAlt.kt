/*
 * This private copy of the "vipDetail" navigation can be called only from inside this file.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.navigation.NavHostController

private suspend fun navigateToVipDetailAlt(navHostController: NavHostController) {
    navHostController.navigate("vipDetail")
}
