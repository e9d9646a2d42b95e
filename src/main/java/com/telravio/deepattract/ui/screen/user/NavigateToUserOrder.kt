/*
 * Navigates the given controller to the "userOrder" route with default options.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.navigation.NavHostController

internal suspend fun navigateToUserOrder(navHostController: NavHostController) {
    navHostController.navigate("userOrder")
}
