package com.telravio.deepattract.data.local

/** 全局图片预览数据模型 */
data class ImagePreviewData(
    val imageUrls: List<String>,
    val initialIndex: Int = 0,
)
