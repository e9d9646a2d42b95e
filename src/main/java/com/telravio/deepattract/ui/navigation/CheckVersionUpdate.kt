package com.telravio.deepattract.ui.navigation

import androidx.compose.runtime.State
import com.telravio.deepattract.ui.viewmodel.AppVersionUiState
import com.telravio.deepattract.ui.viewmodel.AppVersionViewModel

/** Check if app version needs update and show version dialog if outdated. */
internal fun checkVersionUpdate(
    versionViewModel: AppVersionViewModel,
    versionUiState: State<AppVersionUiState>,
) {
    // Reads the state once per call; a later change is only checked on another call.
    if (!versionUiState.value.isLastestVersion()) {
        versionViewModel.showVersionDialogIfLastestVersion()
    }
}
