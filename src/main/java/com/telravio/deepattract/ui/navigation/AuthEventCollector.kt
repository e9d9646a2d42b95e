/*
 * On a token-expiry event, resets navigation to the home screen, lets the user view model handle
 * the expiry, and then marks the event consumed in AuthEventManager. Any other event is ignored.
 */
package com.telravio.deepattract.ui.navigation

import androidx.navigation.NavHostController
import com.telravio.deepattract.data.local.AuthEvent
import com.telravio.deepattract.data.local.AuthEventManager
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel
import kotlinx.coroutines.flow.FlowCollector

/** FlowCollector for authentication events (token expiry). */
internal class AuthEventCollector(
    private val navController: NavHostController,
    private val userInfoViewModel: UserInfoViewModel,
) : FlowCollector<AuthEvent> {
    override suspend fun emit(event: AuthEvent) {
        if (event is AuthEvent.TokenExpired) {
            navController.navigate("home") {
                // The inclusive pop removes the existing home entry and every entry above it, so
                // no older screens remain.
                popUpTo("home") { inclusive = true }
            }
            userInfoViewModel.handleTokenExpired()
            AuthEventManager.consumeEvent()
        }
    }
}
