/*
 * Holds a kfWxId string and a kfTime hours range, both with defaults.
 */
package com.telravio.deepattract.ui.viewmodel

data class KfUiStateData(
    val kfWxId: String = "YOUR_KF_ID",
    val kfTime: String = "9:00-12:00"
)
