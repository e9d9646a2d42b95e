/*
 * Opens the image-upload screen for the user's default archive by putting its id into the route
 * template.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.navigation.NavHostController

import com.telravio.deepattract.data.model.LoginUserInfo

internal suspend fun navigateToArchiveUpload(
    userInfo: LoginUserInfo,
    navHostController: NavHostController,
) {
    // With no default archive, nothing happens and no navigation takes place.
    userInfo.defaultArchive?.let {
        // An archiveId of 42 gives "archiveUploadImage/42"; a null id leaves that segment empty.
        navHostController.navigate(
            "archiveUploadImage/{archiveId}".replace(
                oldValue = "{archiveId}",
                newValue = it.archiveId?.toString() ?: ""
            )
        )
    }
}
