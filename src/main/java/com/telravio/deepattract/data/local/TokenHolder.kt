/*
 * Keeps the session token, the logged-in user and device descriptors in process memory for other
 * code to read. initDeviceInfo must run with the Application before the device getters are used,
 * because they return null until then. clearToken ends the session but leaves the device fields
 * set.
 */
package com.telravio.deepattract.data.local

import android.app.Application
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.telravio.deepattract.data.model.LoginUserInfo

object TokenHolder {
    @Volatile var token: String? = null
    private var userinfo: LoginUserInfo? = null
    @Volatile private var deviceInfo: String? = null
    @Volatile private var deviceId: String? = null
    @Volatile private var osVersion: String? = null

    fun initDeviceInfo(application: Application) {
        // Manufacturer and model joined by a single space.
        setDeviceInfo(Build.MANUFACTURER + " " + Build.MODEL)
        setOsVersion(Build.VERSION.RELEASE.toString())
        // ANDROID_ID comes from the app's content resolver; on Android 8 and later it differs per
        // app signing key.
        setDeviceId(Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID))
        Log.i("setDeviceInfo", "setDeviceInfo: ${Build.MANUFACTURER+ " "+ Build.MODEL + " " + Build.VERSION.RELEASE + " " + Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)}")
    }

    fun getOsVersion(): String? {
        return osVersion
    }

    fun setOsVersion(v: String) {
        osVersion = v
    }

    fun setDeviceInfo(devInfo: String) {
        deviceInfo = devInfo
    }

    fun getDeviceInfo(): String? {
        return deviceInfo
    }

    fun getDeviceId(): String? {
        return deviceId
    }

    fun setDeviceId(devId: String) {
        deviceId = devId
    }

    fun clearToken() {
        // The device info stays: it describes the phone, and a login after this one sends it too.
        token = null
        userinfo = null
    }

    fun getUserInfo(): LoginUserInfo? {
        return userinfo
    }

    fun setUserInfo(data: LoginUserInfo) {
        userinfo = data
    }
}
