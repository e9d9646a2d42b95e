package com.telravio.deepattract.ui.screen.setting

import androidx.navigation.NavHostController

//反馈中心页
fun navigateToOpinionFeedback(navHost: NavHostController) { navHost.navigate("feedbackScreen/{type}".replace("{type}", "opinion")) }
