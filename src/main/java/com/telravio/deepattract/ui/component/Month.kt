package com.telravio.deepattract.ui.component

/**
 * 月份数据类
 */
data class Month(
    val text: String,
    val value: Int,
    val index: Int
)
