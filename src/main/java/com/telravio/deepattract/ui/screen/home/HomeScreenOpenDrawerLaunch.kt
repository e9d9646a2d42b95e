/*
 * Opens the navigation drawer in a new coroutine on the given scope, since DrawerState.open
 * suspends while the drawer animates.
 */
package com.telravio.deepattract.ui.screen.home

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun homeScreenOpenDrawerLaunch(
    coroutineScope: CoroutineScope,
    drawerState: DrawerState,
) {
    coroutineScope.launch(block = { drawerState.open() })
}
