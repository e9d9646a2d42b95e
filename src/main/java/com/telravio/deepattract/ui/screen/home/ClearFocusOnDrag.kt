/*
 * Clears keyboard focus on every call and ignores the Float drag amount it receives.
 */
package com.telravio.deepattract.ui.screen.home

import androidx.compose.ui.focus.FocusManager

class ClearFocusOnDrag(private val focusManager: FocusManager) : suspend (Float) -> Unit by { focusManager.clearFocus() }
