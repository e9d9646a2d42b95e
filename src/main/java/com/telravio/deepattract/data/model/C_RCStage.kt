/*
 * Defines five relationship stages, each with a display label, a drawable icon and a description.
 * The companion lookups turn a stored string back into a stage or its label.
 */
package com.telravio.deepattract.data.model

import androidx.annotation.DrawableRes
import com.telravio.R

enum class C_RCStage(val label: String, @DrawableRes val icon: Int, val desc: String) {
    ordinary_friend(label = "普通朋友期", icon = R.drawable.ic_rc_s4_pyq, desc = "初始/普通聊天建立基础了解"),
    ambiguity_window(label = "暧昧窗口期", icon = R.drawable.ic_rc_s4_ckq, desc = "有好感信号互动开始升温"),
    pre_heating(label = "升温前期", icon = R.drawable.ic_rc_s4_swq, desc = "轻微暧昧萌芽关系开始靠近"),
    ambiguity(label = "暧昧期", icon = R.drawable.ic_rc_s4_amq, desc = "情感连接增强有稳定暧昧氛围"),
    stable(label = "稳定期", icon = R.drawable.ic_rc_s4_wdq, desc = "关系稳定信任和依赖提升");

    companion object {
        /**
         * Matches code against the constant name exactly, case-sensitively. A null or unknown code
         * falls through the loop and returns null.
         */
        fun getLabelByCode(code: String?): String? {
            for (item in entries) {
                if (item.name == code) return item.label
            }
            return null
        }

        fun findStage(stageName: String?): C_RCStage? {
            // Null or blank input returns null before the scan starts.
            if(stageName.isNullOrBlank()) return null
            for (item in entries) {
                if (item.name == stageName) return item
            }
            return null
        }

        /**
         * Matches against the display label, not the constant name. It returns the first stage
         * whose label matches, or null if none does.
         */
        fun findStageByLabel(stageName: String?): C_RCStage? {
            if(stageName.isNullOrBlank()) return null
            for (item in entries) {
                if (item.label == stageName) return item
            }
            return null
        }
    }
}
