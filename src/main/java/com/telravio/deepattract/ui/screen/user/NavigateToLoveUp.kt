/*
 * Sends the user to the love-boost entry screen if the boost card is unlocked, and to the payment
 * screen otherwise.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import com.telravio.deepattract.data.model.LoginUserInfo

internal suspend fun navigateToLoveUp(
    navHostController: NavHostController,
    userInfo: State<LoginUserInfo?>,
) {
    // The state is read once per call, so a later change does not redirect this navigation.
    when (true) {
        // A null user counts as locked, so the payment route is chosen.
        userInfo.value?.isUnlockLoveBoostCard ?: false ->
            navHostController.navigate("LoveUpEntry")

        else ->
            navHostController.navigate("LoveUpPay")
    }
}
