/*
 * Holds state for uploading or editing an archive's images: the archive being edited, attachments
 * in a Compose-observed list, a stage starting at 0, and an optional result.
 */
package com.telravio.deepattract.ui.viewmodel

import androidx.compose.runtime.mutableStateListOf
import com.telravio.deepattract.data.model.ArchiveVO
import com.telravio.deepattract.data.model.DaAttachment

data class ArchiveUploadImageUiState(
    /**
     * 修改档案时使用
     */
    val data: ArchiveVO? = null,
    /**
     * 当前上传、修改的文件
     */
    val attachments: MutableList<DaAttachment> = mutableStateListOf(),
    /**
     * 当前阶段
     */
    val stage: Int = 0,
    /**
     * 评估结果
     */
    val result: Long? = null
)
