/*
 * Holds one dictionary entry of a given type: a label, its value, and an optional sort order, CSS
 * class and remark.
 */
package com.telravio.deepattract.data.model

data class DictData(
    val dictCode: Long,
    val dictSort: Long?,
    val dictLabel: String,
    val dictValue: String,
    val dictType: String,
    val cssClass: String?,
    val remark: String?
) {
    /**
     * Converts to text as just the label, wherever the object is turned into a string.
     */
    override fun toString(): String = dictLabel
}
