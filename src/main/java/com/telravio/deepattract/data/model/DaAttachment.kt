package com.telravio.deepattract.data.model

import kotlin.jvm.Transient

/**
 * 后端通用附件 DTO
 *
 * 上传/渲染分离：
 * - _localUri: 上传阶段的本地 Uri，优先于 url 显示
 * - _uploadStatus: 上传状态标记（非序列化，仅本地使用）
 *
 * 显示逻辑：displayModel = _localUri ?: url
 */
data class DaAttachment(
    val attrId: Long? = null,
    val attrName: String? = null,
    val attrKey: String? = null,
    val businessId: Long? = null,
    val businessType: String = "",
    val sort: Int? = null,
    // 服务端 URL
    val url: String? = null,

    // ── 以下本地 transient 字段（非序列化） ──
    /** 上传状态 */
    @Transient
    val _uploadStatus: UploadStatus = UploadStatus.SUCCESS,
    /** 上传进度 */
    @Transient
    val _uploadProgress: Float = 1f,
    /** 本地 Uri 字符串（上传完成前显示用，不序列化） */
    @Transient
    val _localUri: String? = null,
) {
    /** 显示模型：有本地 Uri 时显示本地 Uri，否则显示服务端 URL */
    val displayModel: Any?
        get() = _localUri ?: url

    /**
     * These flags read only _uploadStatus, not _localUri or url. An attachment built without a
     * status defaults to SUCCESS, so it reports isSuccess even while displayModel still shows a
     * local Uri.
     */
    val isUploading: Boolean get() = _uploadStatus == UploadStatus.UPLOADING
    val isFailed: Boolean get() = _uploadStatus == UploadStatus.FAILED
    val isSuccess: Boolean get() = _uploadStatus == UploadStatus.SUCCESS
}
