/*
 * Collects the user view model's login events for as long as the calling coroutine runs. Each
 * event goes to a LoginEventCollector, which shows the login dialog or starts the login flow.
 */
package com.telravio.deepattract.ui.navigation

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel

/** Collect login events from the UserInfoViewModel and navigate accordingly. */
internal suspend fun collectLoginEvents(
    userInfoViewModel: UserInfoViewModel,
    context: Context,
    screenHeight: Int,
    showLoginDialog: MutableState<Boolean>,
    navController: NavHostController,
) {
    // A single collector handles every event, using the context and screen height passed to this
    // call.
    userInfoViewModel.loginEvents.collect(
        LoginEventCollector(context, screenHeight, userInfoViewModel, showLoginDialog, navController)
    )
}
