/*
 * Order screen state: the loaded orders, which stay empty until a load succeeds.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.OrderVO

data class UserOrderUiState(
    val orderList: List<OrderVO> = emptyList(),
)
