/*
 * Holds the VIP details shown on screen, null until loaded.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.VipVO

data class VipUiState(
    val vip: VipVO? = null
)
