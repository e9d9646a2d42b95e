/*
 * Stores the token from a quick-login result, then calls the view model's loadCurUserInfo; a null
 * result throws.
 */
package com.telravio.deepattract.ui.viewmodel

import com.telravio.deepattract.data.model.LoginRes

suspend fun UserInfoViewModel.saveQuickLoginToken(it: LoginRes?) {
    dataStoreManager.saveToken(it!!.token)
    this.loadCurUserInfo()
}
