/*
 * Lists seven report dimensions, each pairing a display label with a drawable icon.
 */
package com.telravio.deepattract.data.model

import com.telravio.R

enum class C_RCDim(
    val label: String,
    val icon: Int
) {
    s1("核心结论", R.drawable.ic_rc_s1),
    s2("判断依据", R.drawable.ic_rc_s2),
    s3("她的态度变化", R.drawable.ic_rc_s3),
    s4("当前关系阶段", R.drawable.ic_rc_s4),
    s5("推进空间评估", R.drawable.ic_rc_s5),
    s6("关键卡点分析", R.drawable.ic_rc_s6),
    s7("关系变化预判", R.drawable.ic_rc_s7);

    /**
     * Returns null for a null or unknown code, since the match against entry names is exact and
     * case-sensitive.
     */
    companion object {
        // Codes are matched against the entry names (s1..s7)
        fun getLabelByCode(code: String?): String? = entries.find { it.name == code }?.label
    }
}
