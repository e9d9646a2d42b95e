/*
 * An application-wide view model with no members beyond its base class.
 */
package com.telravio.deepattract.ui.viewmodel

import android.app.Application

class AppViewModel(application: Application) : BaseAndroidViewModel(application) {

}
