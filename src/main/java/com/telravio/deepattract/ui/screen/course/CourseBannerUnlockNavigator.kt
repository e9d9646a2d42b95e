/*
 * Opens the UnlockCourse destination by putting course_all into the {type} placeholder and 1 into
 * {id} of the route template.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.navigation.NavHostController

class CourseBannerUnlockNavigator(
    private val navHostController: NavHostController
) {
    fun navigate() = navHostController.navigate(
        "UnlockCourse/{type}/{id}"
            .replace("{type}", "course_all")
            .replace("{id}", "1")
    )
}
