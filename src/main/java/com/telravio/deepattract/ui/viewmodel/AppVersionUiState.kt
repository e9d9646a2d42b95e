package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.AppVersionVO
import com.telravio.deepattract.data.network.DownloadState

/**
 * 检测更新
 * 是否最新版本
 * 显示版本更新弹框
 * 安装包下载状态
 */
data class AppVersionUiState(
    val lastestVersion: AppVersionVO? = null,
    val currentVersionCode: String? = null,
    val currentVersionInt: Int? = null,
    val installState: DownloadState = DownloadState.Start,
    val showVersionDialog: Boolean = false,
) {
    /**
     * Missing current or latest version counts as latest; a server version that is not newer too.
     */
    fun isLastestVersion(): Boolean = currentVersionInt == null || lastestVersion == null || currentVersionInt >= lastestVersion.versionInt
    /**
     * The !! holds because false implies lastestVersion is non-null.
     */
    fun isLastestVersionText(): String = if (isLastestVersion()) "已是最新版本" else "最新版本：${lastestVersion!!.versionCode}"
}
