package com.telravio.deepattract.testing

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonParser
import com.telravio.deepattract.app.MainActivity
import androidx.datastore.preferences.core.edit
import com.telravio.deepattract.data.local.DataStoreManager
import com.telravio.deepattract.data.local.dataStore
import com.telravio.deepattract.ui.navigation.AppNavigation
import com.telravio.deepattract.ui.theme.AppTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** A phone's screen, so that a whole page lies inside the window that taps land in. */
const val PHONE = "w411dp-h891dp"

/** The app after its first run: the agreement accepted and the device id a phone has. */
fun afterFirstRun() {
    TestBackend.start()
    giveDeviceAnId()
    onDisk {
        val store = DataStoreManager(ApplicationProvider.getApplicationContext())
        store.clearAll()
        store.setAgreementAccepted()
        store.setFirstLaunch()
    }
}

/** A call to the backend as the app makes it with [token]; answers the reply's text. */
fun backendPost(token: String, path: String, json: String): String =
    OkHttpClient().newCall(
        Request.Builder().url(TestBackend.backend.baseUrl + path).header("Authorization", "Bearer $token")
            .post(json.toRequestBody("application/json".toMediaType())).build()
    ).execute().use { it.body.string() }

/** Logs [phone] in at the backend with an SMS code and keeps the token where the app keeps it. */
fun signIn(phone: String = "13900000001"): String {
    val base = TestBackend.backend.baseUrl
    val http = OkHttpClient()
    val json = "application/json".toMediaType()
    http.newCall(Request.Builder().url(base + "business/auth/sendSmsCode/$phone").post("".toRequestBody(json)).build()).execute().close()
    val code = TestBackend.backend.store.smsCodes.getValue(phone)
    val body = """{"phone":"$phone","smsCode":"$code"}""".toRequestBody(json)
    val reply = http.newCall(Request.Builder().url(base + "business/auth/login/phone").post(body).build()).execute().use { it.body.string() }
    val token = JsonParser.parseString(reply).asJsonObject["data"].asJsonObject["token"].asString
    onDisk { DataStoreManager(ApplicationProvider.getApplicationContext()).saveToken(token) }
    return token
}

/** The app's activity, its navigation shown from [route] as AppNavigation would after a navigate. */
class RunningApp(val scenario: ActivityScenario<MainActivity>, val nav: NavHostController) {
    fun <T : ViewModel> viewModel(type: Class<T>): T {
        lateinit var vm: T
        scenario.onActivity { vm = ViewModelProvider(it)[type] }
        return vm
    }

    fun navigate(route: String) = scenario.onActivity { nav.navigate(route) }
}

fun ComposeTestRule.openRoute(route: String): RunningApp {
    lateinit var nav: NavHostController
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    scenario.onActivity { activity ->
        activity.setContent {
            nav = rememberNavController()
            AppTheme { AppNavigation(nav, startDestination = route) }
        }
    }
    waitForIdle()
    return RunningApp(scenario, nav)
}

fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/**
 * Runs [block] on the IO threads while the main looper keeps running: the app's own DataStore
 * writes resume on the main thread, so blocking it would hold them and this write forever.
 */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun <T> onDisk(block: suspend () -> T): T {
    val job = GlobalScope.async(Dispatchers.IO) { block() }
    waitUntil { job.isCompleted }
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    return job.getCompleted()
}

/**
 * Lets the app's pending DataStore writes finish while this test's main looper still runs: a
 * write left waiting for a looper that the next test replaces would hold the store for good.
 */
fun settleDisk() = onDisk {
    ApplicationProvider.getApplicationContext<android.app.Application>().dataStore.edit { }
}

/**
 * Waits for [condition] while the app runs: the main looper's clock moves on (so the app's timers
 * fire) and the answers that come back from the network threads are handled.
 */
fun ComposeTestRule.waitFor(timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // A page with an endless animation never idles: its test moves the clock itself.
        if (!mainClock.autoAdvance) mainClock.advanceTimeBy(100)
        waitForIdle()
        Thread.sleep(10)
    }
}

/** Fills the create-archive page with [name] and an age range, and saves it. */
fun ComposeTestRule.saveNewArchive(name: String) {
    waitForText("23-26岁")
    onAllNodes(hasSetTextAction())[0].performTextInput(name)
    onNodeWithText("23-26岁").performClick()
    onNodeWithText("保存").performScrollTo().performClick()
}

/** [waitForText] for pages whose clock the test moves by hand (see [waitFor]). */
fun ComposeTestRule.waitForShown(text: String, substring: Boolean = true) =
    waitFor { onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
