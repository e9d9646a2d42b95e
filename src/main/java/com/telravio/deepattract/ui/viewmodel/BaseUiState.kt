package com.telravio.deepattract.ui.viewmodel

/**
 * 基础 UI 状态
 */
data class BaseUiState(
    val alertMessage: String? = null,
    val httpLoading: Boolean? = null,
    val event: Int? = null
)
