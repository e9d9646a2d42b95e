package com.telravio.deepattract.ui.component

/** 年份数据 */
data class Year(val text: String, val value: Int, val index: Int)
