/*
 * Sends the held navigation controller to the fixed CourseRecordScreen route, with no arguments.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.navigation.NavHostController

class CourseRecordNavigator(
    private val navHostController: NavHostController
) {
    fun navigate() =
        navHostController.navigate("CourseRecordScreen")
}
