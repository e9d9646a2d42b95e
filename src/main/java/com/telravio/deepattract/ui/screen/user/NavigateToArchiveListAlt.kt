/*
 * Navigates to the same "archiveList" route as navigateToArchiveList, with identical behaviour.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.navigation.NavHostController

internal suspend fun navigateToArchiveListAlt(navHostController: NavHostController) {
    navHostController.navigate("archiveList")
}
