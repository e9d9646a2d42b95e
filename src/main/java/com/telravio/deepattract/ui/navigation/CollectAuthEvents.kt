package com.telravio.deepattract.ui.navigation

import androidx.navigation.NavHostController
import com.telravio.deepattract.data.local.AuthEventManager
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel

/** Collect authentication events (e.g. token expiry) and return to the home screen. */
internal suspend fun collectAuthEvents(
    navController: NavHostController,
    userInfoViewModel: UserInfoViewModel,
) {
    // Suspends while collecting; each emitted event goes through one AuthEventCollector, in order.
    AuthEventManager.authEvents.collect(AuthEventCollector(navController, userInfoViewModel))
}
