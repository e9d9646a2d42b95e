/*
 * Sends the parent navigation host to the "createArchive" route each time it is invoked.
 */
package com.telravio.deepattract.ui.screen.home

import androidx.navigation.NavHostController

class CreateArchiveAction(private val parentNavHost: NavHostController) : suspend () -> Unit by { parentNavHost.navigate("createArchive") }
