package com.telravio.deepattract.ui.navigation

/** Process-wide temporary flags. */
object TempData {
    /**
     * Kept only in memory, so it is false again after every process restart.
     */
    var firstLauncher: Boolean = false
}
