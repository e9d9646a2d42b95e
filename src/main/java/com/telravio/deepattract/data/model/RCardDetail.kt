package com.telravio.deepattract.data.model

/**
 * 卡片详情
 */
data class RCardDetail(
    /** 卡片 ID */
    val cardId: Long?,
    /** 用户 ID */
    val userId: Long?,
    /** 分析状态 */
    val status: String?,
    /** 创建时间 */
    val createAt: String?,
    /** 分析完成时间 */
    val analyzeFinishAt: String?,
    /** 错误信息 */
    val errorMessage: String?,
    /** 归档 ID */
    val archiveId: Long?,
    /** 归档名 */
    val archiveName: String?,
    /** 档案摘要 */
    val profileSummary: String?,
    /** 聊天摘要 */
    val chatSummary: String?,
    /** 用户问题 */
    val userQuestions: String?,
    /** 背景环境 */
    val scenario: String?,
    /** 她/他的情绪状态 */
    val emotionalState: String?,
    /** 卡点问题 */
    val stuckProblems: String?,
    /** 自我描述 */
    val selfDescription: String?,
    /** 卡片的照片 */
    val photos: List<DaAttachment>?,
    /** 卡片的朋友圈截图 */
    val momentsScreenshots: List<DaAttachment>?,
    /** 卡片的聊天截图 */
    val chatScreenshots: List<DaAttachment>?,
    /** 卡片分析报告数据 */
    val reportData: RCardAnalyzeReportDetail?,
)
