/*
 * Opens the UnlockCourse destination by putting course_all into the {type} placeholder and 0 into
 * {id} of the route template.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.navigation.NavHostController

class ProCourseUnlockNavigator0(
    private val navHostController: NavHostController
) {
    fun navigate() = navHostController.navigate(
        "UnlockCourse/{type}/{id}"
            .replace("{type}", "course_all")
            .replace("{id}", "0")
    )
}
