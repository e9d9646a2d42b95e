/*
 * Turns any value into a string, returning def when the value is null, empty or only whitespace.
 */
package com.telravio.deepattract.util

object StrUtils {
    /**
     * 安全转 String，如果t为null或空白，返回def
     * @param t 任意类型
     * @param def 默认值
     * @return 字符串
     */
    fun toStringOrDef(t: Any?, def: String = ""): String {
        val s = t?.toString()
        return if (s.isNullOrBlank()) def else s
    }
}
