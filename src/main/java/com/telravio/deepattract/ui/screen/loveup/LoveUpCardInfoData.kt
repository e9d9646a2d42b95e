/*
 * Holds an integer icon, a title and a description for one card.
 */
package com.telravio.deepattract.ui.screen.loveup

data class LoveUpCardInfoData(
    val icon: Int,
    val title: String,
    val descr: String
)
