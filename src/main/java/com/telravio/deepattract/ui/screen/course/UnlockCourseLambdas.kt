/*
 * Two composable lambdas are kept as fields of a singleton object. One adds a spacer and a column
 * of three fixed benefit rows to its ColumnScope receiver. The other draws one pager page for the
 * Course it receives.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telravio.R
import com.telravio.deepattract.data.model.Course

/**
 * 单例 lambda：分别作为 UnlockTopCard 的内容（全部解锁权益列表）与
 * BasicBanner 的课程条目，避免每次重组都创建新的 lambda 实例。
 */
public object UnlockCourseLambdas {
  /**
   * The receiver type means this lambda must run inside a Column. The rows sit 8.dp apart, with
   * 170.dp of end padding narrowing the column.
   */
  internal val allDescrContent: @Composable ColumnScope.() -> Unit = {
      Spacer(modifier = Modifier.height(8.dp))
      Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = 170.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
      ) {
        // Each row gets a drawable, a title and a subtitle, and the order of these three calls is
        // the top-to-bottom order on screen.
        AllDescrItem(R.drawable.ic_un_all_1, "全部畅看", "所有VIP课程无限畅学")
        AllDescrItem(R.drawable.ic_un_all_2, "持续更新", "同体系新课自动解锁")
        AllDescrItem(R.drawable.ic_un_all_3, "反复观看", "随时回看深度复盘")
      }
  }

  /**
   * The page index is ignored, so each page depends only on the Course passed for it.
   */
  internal val bannerItem: @Composable PagerScope.(Int, Course) -> Unit = { _, it ->
      UnlockCourseBannerItem(it)
  }
}
