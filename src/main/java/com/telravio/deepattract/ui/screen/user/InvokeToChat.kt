/*
 * Runs the supplied chat callback once and returns nothing; the function is private, so only this
 * file can call it.
 */
package com.telravio.deepattract.ui.screen.user

private suspend fun invokeToChat(toChat: () -> Unit) {
    toChat()
}
