/*
 * Navigates the given controller to the fixed "userBasicInfo" route, which its navigation graph
 * must already register.
 */
package com.telravio.deepattract.ui.screen.setting

import androidx.navigation.NavHostController

fun navigateToUserBasicInfo(navHost: NavHostController) { navHost.navigate("userBasicInfo") }
