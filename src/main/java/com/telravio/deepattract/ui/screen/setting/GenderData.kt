/*
 * Pairs an integer gender value with its display label, and toString returns only that label.
 */
package com.telravio.deepattract.ui.screen.setting

data class GenderData(val value: Int, val label: String) {
    override fun toString() = label
}
