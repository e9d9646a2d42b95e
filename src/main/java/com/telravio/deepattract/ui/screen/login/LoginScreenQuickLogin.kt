/*
 * Leaves the current screen, shows the quick login UI sized by screen height, and starts quick
 * login or phone authentication through the view model.
 */
package com.telravio.deepattract.ui.screen.login

import android.content.Context
import androidx.navigation.NavHostController
import com.telravio.deepattract.ui.navigation.setQuickLoginUI
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel

internal fun loginScreenQuickLogin(
    navHostController: NavHostController,
    context: Context,
    screenHeight: Int,
    userInfoViewModel: UserInfoViewModel,
) {
    // The current destination is popped before anything else runs.
    navHostController.popBackStack()

    // Falls back to the SMS login screen from the quick login UI
    setQuickLoginUI(context, screenHeight) {
        navHostController.navigate("smsLogin")
    }

    // The completion callback is empty, so nothing happens here once that call finishes.
    userInfoViewModel.quickLoginOrAuthPhone(context) {
    }
}
