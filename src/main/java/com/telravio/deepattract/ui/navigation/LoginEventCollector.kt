/*
 * Maps login events to UI. ShowLoginDialog sets the dialog flag it shares with the caller.
 * NavigateToLogin first configures the quick-login screen and then asks the view model to start
 * quick login or phone authentication.
 */
package com.telravio.deepattract.ui.navigation

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.telravio.deepattract.ui.viewmodel.LoginEvent
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel
import kotlinx.coroutines.flow.FlowCollector

/** FlowCollector for login events. */
internal class LoginEventCollector(
    private val context: Context,
    private val screenHeight: Int,
    private val userInfoViewModel: UserInfoViewModel,
    private val showLoginDialog: MutableState<Boolean>,
    private val navController: NavHostController,
) : FlowCollector<LoginEvent> {
    override suspend fun emit(event: LoginEvent) {
        when (event) {
            is LoginEvent.ShowLoginDialog -> showLoginDialog.value = true
            is LoginEvent.NavigateToLogin -> {
                // Both calls get the same callback, which navigates to the smsLogin route. The UI
                // setup is done before the view model call.
                setQuickLoginUI(context, screenHeight) { navController.navigate("smsLogin") }
                userInfoViewModel.quickLoginOrAuthPhone(context) { navController.navigate("smsLogin") }
            }
        }
    }
}
