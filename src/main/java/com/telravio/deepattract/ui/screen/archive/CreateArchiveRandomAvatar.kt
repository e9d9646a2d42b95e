/*
 * Suspending entry point that delegates to the view model's random-avatar load.
 */
package com.telravio.deepattract.ui.screen.archive

import com.telravio.deepattract.ui.viewmodel.CreateArchiveViewModel

internal suspend fun loadRandomAvatarForCreate(viewModel: CreateArchiveViewModel) {
    viewModel.loadRandomAvatar()
}
