/*
 * Unlock state whose isUnlock defaults to null rather than true or false.
 */
package com.telravio.deepattract.ui.viewmodel

data class LoveUpUnlockUiState(
    val isUnlock: Boolean? = null,
)
