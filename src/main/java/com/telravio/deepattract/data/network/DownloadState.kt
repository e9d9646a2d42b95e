/*
 * The states of a download: whole-percent progress, the saved file's path, or an error message.
 */
package com.telravio.deepattract.data.network

sealed class DownloadState {
    data object Start : DownloadState()
    data class Progress(val percent: Int) : DownloadState()
    data class Success(val filePath: String) : DownloadState()
    data class Failed(val message: String) : DownloadState()
}
