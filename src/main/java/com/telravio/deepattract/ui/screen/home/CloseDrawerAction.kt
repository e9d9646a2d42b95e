/*
 * Closes the drawer when invoked, suspending until the drawer's close animation finishes.
 */
package com.telravio.deepattract.ui.screen.home

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope

/**
 * The CoroutineScope argument is unused.
 */
class CloseDrawerAction(private val drawerState: DrawerState) : suspend (CoroutineScope) -> Unit by { drawerState.close() }
