/*
 * Pushes the "CourseCollectScreen" route onto the given controller with default navigation
 * options.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.navigation.NavHostController

internal suspend fun navigateToCourseCollect(navHostController: NavHostController) {
    navHostController.navigate("CourseCollectScreen")
}
