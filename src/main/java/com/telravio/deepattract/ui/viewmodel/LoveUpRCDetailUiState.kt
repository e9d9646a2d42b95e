package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.C_RCDim
import com.telravio.deepattract.data.model.RCardDetail

/**
 * 报告卡片详情界面状态
 */
data class LoveUpRCDetailUiState(
    val dtl: RCardDetail? = null,
    val curEnum: C_RCDim = C_RCDim.s1
)
