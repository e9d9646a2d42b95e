package com.telravio.deepattract.testing

import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.telravio.deepattract.data.network.BASE_URL_PROPERTY
import com.telravio.stubs.backend.Backend
import org.robolectric.Shadows.shadowOf

/**
 * The backend replacement of stubs/, once per test run on a free port of this machine; the app's
 * base-URL setting points at it before any client is made.
 */
object TestBackend {
    val backend: Backend = Backend(port = 0, cardDelayMs = 1500).start()

    init {
        // A backend named on the command line (-Ddeepattract.baseUrl=...) is used instead.
        if (System.getProperty(BASE_URL_PROPERTY) == null) System.setProperty(BASE_URL_PROPERTY, backend.baseUrl)
    }

    fun start() = Unit
}

/** Runs the main looper until [condition] holds, while the network answers on other threads. */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        Thread.sleep(10)
    }
}

/** A phone always has an ANDROID_ID, which the app sends as its device id; Robolectric has none. */
fun giveDeviceAnId() {
    Settings.Secure.putString(ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
}
