/*
 * Pushes the fixed "archiveList" route onto the given navigation controller.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.navigation.NavHostController

internal suspend fun navigateToArchiveList(navHostController: NavHostController) {
    navHostController.navigate("archiveList")
}
