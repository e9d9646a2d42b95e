/*
 * A sealed pair of login events: navigate to the login screen, or show a login dialog.
 */
package com.telravio.deepattract.ui.viewmodel

sealed class LoginEvent {
    class NavigateToLogin : LoginEvent()
    class ShowLoginDialog : LoginEvent()
}
