package com.telravio.deepattract.data.model

data class ReportCourseProgress(
    val lookId: Long,
    var seq: Int,
    var reportTs: Long,
    /** 当前播放进度 */
    var currentProgress: Int,
    val courseId: Long,
    var action: Byte
) {
    /**
     * 仅当连续两次上报的 action 都为 4 时 seq 保持不变，其他情况 seq 自加1；
     * 随后记录本次 action。
     */
    fun nextSeqIfNotContinuousTimed(action: Byte) {
        // Seq stays only when the stored and new action are both 4: 4→4 keeps it, 4→2 increments.
        if (this.action != action || this.action != 4.toByte()) {
            seq++
        }
        // 设置action
        this.action = action
    }
}
