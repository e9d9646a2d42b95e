/*
 * Lists six advice dimensions, each with a display label and two drawable icons, and maps a stored
 * name back to its label.
 */
package com.telravio.deepattract.data.model

import androidx.annotation.DrawableRes
import com.telravio.R

enum class C_SICDim(
    val label: String,
    @DrawableRes val icon: Int,
    @DrawableRes val icon2: Int
) {

    attraction("吸引力方向", R.drawable.ic_sic_en_5, R.drawable.ic_sic_aa_xyl),
    chat("聊天方向", R.drawable.ic_sic_en_6, R.drawable.ic_sic_aa_lt),
    dating("约会方向", R.drawable.ic_sic_en_2, R.drawable.ic_sic_aa_yh),
    emotional_value("情绪价值方向", R.drawable.ic_sic_en_3, R.drawable.ic_sic_aa_ax),
    image("形象方向", R.drawable.ic_sic_en_1, R.drawable.ic_sic_aa_zz),
    mindset("心态方向", R.drawable.ic_sic_en_4, R.drawable.ic_sic_aa_lt2);

    companion object {
        /**
         * Compares against the constant name case-sensitively. Unlike valueOf, a null or
         * unrecognised code returns null instead of throwing.
         */
        fun getLabelByCode(code: String?): String? {
            for (item in entries) {
                if (item.name == code) {
                    return item.label
                }
            }
            return null
        }
    }
}
