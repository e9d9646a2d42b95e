/*
 * Holds a single integer, defaulting to zero, as consult screen state.
 */
package com.telravio.deepattract.ui.viewmodel

data class ConsultUiState(
    val number: Int = 0
)
