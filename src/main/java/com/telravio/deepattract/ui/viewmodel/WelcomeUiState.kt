/*
 * Startup flags for the welcome screen, all false by default.
 */
package com.telravio.deepattract.ui.viewmodel

data class WelcomeUiState(
    val startSuccess: Boolean = false,
    val isFirstLaunch: Boolean = false,
    val agreementAccepted: Boolean = false
)
