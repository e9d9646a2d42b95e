/*
 * Keeps a selected-card index in a Compose int state and draws one of two love-up cards for each
 * pager page. Tab clicks write 0 or 1 into that state through setSelectedCard. LoveUpCardPage
 * picks the card from the page number and passes it only that card's selected flag and bottom
 * content.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.graphics.Color
import com.telravio.R

// Pager page builder for the love-up cards and the small state
// helpers that the tab clicks use.
fun newCardIndexState(): MutableIntState = mutableIntStateOf(0)

/**
 * Reads back the index that the tab handlers write into the same state.
 */
private fun cardIndexOf(state: MutableIntState): Int = state.intValue

/**
 * Index 0 lines up with page 0, the relation card in LoveUpCardPage, and index 1 lines up with the
 * self-improvement card.
 */
fun onFirstTabClick(state: MutableIntState) = setSelectedCard(state, 0)

fun onSecondTabClick(state: MutableIntState) = setSelectedCard(state, 1)

@Composable
fun PagerScope.LoveUpCardPage(
    firstSelected: Boolean,
    firstContent: @Composable ColumnScope.() -> Unit,
    secondSelected: Boolean,
    secondContent: @Composable ColumnScope.() -> Unit,
    page: Int
) {
    // Only page 0 gets the first card, so any other page number, such as 1 or 5, falls to the else
    // branch.
    if (page == 0) {
        // Only firstSelected and firstContent are used here; the second pair of arguments is
        // ignored on this branch.
        LoveUpDtl(
            firstSelected,
            Color(0xFFFEF5F9),
            R.drawable.ic_lu_gxtj_big,
            "关系推进卡",
            "看这段关系还能不能继续往前走",
            Color(0xFFFE78BE),
            listOf(
                LoveUpCardInfoData(R.drawable.ic_lu_c1_i1, "当前关系阶段", "段判断你们自前处于哪个阶段，关系进展到什么程度"),
                LoveUpCardInfoData(R.drawable.ic_lu_c1_i2, "她的态度变化", "分析她对你的态度变化趋势，真实想法和情感波动"),
                LoveUpCardInfoData(R.drawable.ic_lu_c1_i3, "关系卡点分析", "找出阻碍关系推进的关键卡点和深层原因"),
                LoveUpCardInfoData(R.drawable.ic_lu_c1_i4, "推进风险提醒", "评估关系潜在风险，提前预警可能出现的问题"),
                LoveUpCardInfoData(R.drawable.ic_lu_c1_i5, "下一步方向建议", "给出最合适的推进策略和具体行动建议")
            ),
            firstContent
        )
    } else {
        // This card's list has six info rows, against five for the first card.
        LoveUpDtl(
            secondSelected,
            Color(0xFFF6F5FD),
            R.drawable.ic_lu_zwts_big,
            "自我提升卡",
            "看你自己哪里最影响恋爱结果",
            Color(0xFF8879FF),
            listOf(
                LoveUpCardInfoData(R.drawable.ic_lu_c2_i1, "聊天能力", "评估你的聊天思维、话题延伸、接话能力和互动质量"),
                LoveUpCardInfoData(R.drawable.ic_lu_c2_i2, "吸引力表现", "分析你的个人魅力、展示方式和吸引力传递程度"),
                LoveUpCardInfoData(R.drawable.ic_lu_c2_i3, "心态稳定性", "评估你的心态状态、情绪稳定性和抗压力"),
                LoveUpCardInfoData(R.drawable.ic_lu_c2_i4, "情绪价值", "分析你提供情绪价值的能力和共情、理解程度"),
                LoveUpCardInfoData(R.drawable.ic_lu_c2_i5, "约会/推进能力", "评估你的约会策划、节奏推进和关系升温能力"),
                LoveUpCardInfoData(R.drawable.ic_lu_c2_i6, "形象/展示面", "分析你的外在形象、穿搭风格和朋友圈展示效果")
            ),
            secondContent
        )
    }
}

/**
 * Writing intValue makes any composable that reads this state recompose.
 */
private fun setSelectedCard(state: MutableIntState, index: Int) {
    state.intValue = index
}

// The pager's two pages: each shows its own card and bottom content, the other card's flag off.
@Composable
fun RelationPushCard(scope: PagerScope, gxtjEnable: Boolean, onBottomClick: @Composable ColumnScope.() -> Unit) =
    scope.LoveUpCardPage(gxtjEnable, onBottomClick, false, {}, 0)

/**
 * Passes page 1, so only zwtsEnable and onBottomClick reach the card that is shown.
 */
@Composable
fun SelfImproveCard(scope: PagerScope, zwtsEnable: Boolean, onBottomClick: @Composable ColumnScope.() -> Unit) =
    scope.LoveUpCardPage(false, {}, zwtsEnable, onBottomClick, 1)
