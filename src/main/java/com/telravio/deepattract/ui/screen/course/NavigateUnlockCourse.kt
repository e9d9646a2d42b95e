/*
 * Opens the unlock screen by filling the route template, which yields UnlockCourse/course_all/1.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.navigation.NavHostController

internal fun navigateToUnlockCourse(navHostController: NavHostController) =
    navHostController.navigate("UnlockCourse/{type}/{id}".replace("{type}", "course_all").replace("{id}", 1.toString()))
