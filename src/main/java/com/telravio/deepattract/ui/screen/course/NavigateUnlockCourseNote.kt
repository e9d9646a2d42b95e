/*
 * Builds the same UnlockCourse/course_all/1 route as the other unlock navigator, but is callable
 * only inside this file.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.navigation.NavHostController

private fun navigateToUnlockCourseNote(navHostController: NavHostController) =
    navHostController.navigate(
        "UnlockCourse/{type}/{id}".replace(
            "{type}",
            "course_all"
        ).replace("{id}", 1.toString())
    )
