/*
 * Holds the paid order and its VIP details, both null until loaded.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.OrderVO
import com.telravio.deepattract.data.model.VipVO

data class VipPaySuccessUiState(
    val orderVO: OrderVO? = null,
    val vipVO: VipVO? = null
)
