package com.telravio.deepattract.data.model

/**
 * 活跃上报参数。
 */
data class ReportActiveReq(val clickId: String? = null)
