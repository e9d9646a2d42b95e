/*
 * Holds app-update state for the UI. It seeds the built-in version, fetches the latest version
 * from the server, and exposes both through uiState, along with dialog visibility and download
 * progress. The expected order is: load the latest version, show the dialog, call downloadApk,
 * then call installApk once installState reaches Success. Closing the dialog stops later
 * non-forced calls from showing it again.
 */
package com.telravio.deepattract.ui.viewmodel

import android.app.Application
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import com.telravio.deepattract.data.network.ApkDownloader
import com.telravio.deepattract.data.network.DownloadState
import com.telravio.deepattract.data.network.RetrofitClient
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AppVersionViewModel(
    application: Application
) : BaseAndroidViewModel(application) {

    private val downloader = ApkDownloader(application)

    private val _uiState = MutableStateFlow(AppVersionUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Only closeDialog sets this, and nothing clears it, so after the user closes the dialog only
     * a forced call shows it again.
     */
    private var isClosedDialog = false

    init {
        _uiState.update {
            it.copy(
                currentVersionCode = "2.8.0",
                currentVersionInt = 280
            )
        }
        // Runs during construction, so the latest-version request starts as soon as the view model
        // exists.
        loadLastestVersion()
    }

    fun loadLastestVersion() {
        requestHttp(
            apiFun = { RetrofitClient.apiService.getCurVersion() },
            loading = false
        ) { versionVo ->
            _uiState.update { it.copy(lastestVersion = versionVo) }
        }
    }

    fun showVersionDialogIfLastestVersion(force: Boolean = false) {
        if (force || !isClosedDialog) {
            _uiState.update { it.copy(showVersionDialog = true) }
        }
    }

    fun downloadApk() {
        viewModelScope.launch {
            // Returns early when there is no attachment URL, so installState is left unchanged.
            _uiState.value.lastestVersion?.attachment?.url ?: return@launch
            withContext(Dispatchers.IO) {
                val url = _uiState.value.lastestVersion?.attachment?.url!!
                // Keeps only the last path component of attrName, so "builds/app.apk" becomes
                // "app.apk". A blank name, "." or ".." falls back to app_update_<versionCode>.apk.
                val fileName = _uiState.value.lastestVersion?.attachment?.attrName
                    ?.let { File(it).name }
                    ?.takeIf { it.isNotBlank() && it != "." && it != ".." }
                    ?: "app_update_${_uiState.value.lastestVersion!!.versionCode}.apk"
                // Each emitted DownloadState replaces installState, which installApk reads later.
                downloader.downloadApk(url, fileName).collect { state ->
                    _uiState.update { it.copy(installState = state) }
                }
            }
        }
    }

    fun installApk(): Boolean {
        // Returns false unless a finished download's file still exists on disk.
        return when (val state = _uiState.value.installState) {
            is DownloadState.Success -> {
                val file = File(state.filePath)
                if (!file.exists()) return false

                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // The new-task flag is needed because the activity is started from the
                    // application context rather than from an Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                // getUriForFile needs a FileProvider declared with this package name plus the
                // .fileprovider suffix as its authority.
                val uri = FileProvider.getUriForFile(
                    getApplication<Application>(),
                    "${getApplication<Application>().packageName}.fileprovider",
                    file
                )

                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                // Lets the package installer read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                getApplication<Application>().startActivity(intent)
                true
            }

            else -> false
        }
    }

    fun closeDialog() {
        _uiState.update { it.copy(showVersionDialog = false) }
        isClosedDialog = true
    }
}
