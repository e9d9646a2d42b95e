/*
 * Holds two optional raw strings and derives a display label from priority_dimension.
 */
package com.telravio.deepattract.data.model

data class Meta(
    val priority_dimension: String?,
    val ai_judgment: String?
) {
    /**
     * Computed on every read, since it has no backing field.
     */
    val priorityDimensionLabel: String?
        get() = C_SICDim.getLabelByCode(this.priority_dimension)
}
