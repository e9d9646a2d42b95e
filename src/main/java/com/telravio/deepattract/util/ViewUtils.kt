/*
 * Converts dp to rounded pixels: 10dp at density 2.75 gives 28.
 */
package com.telravio.deepattract.util

import android.content.Context

object ViewUtils {
    fun dp2px(ctx: Context, dp: Float): Int = (dp * ctx.resources.displayMetrics.density + 0.5f).toInt()
}
