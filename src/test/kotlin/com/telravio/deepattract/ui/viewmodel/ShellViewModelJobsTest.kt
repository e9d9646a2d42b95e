/*
 * Drives the shell-level view models (help, feedback, app version, login devices, welcome and user
 * info) against TestBackend under Robolectric. Each test starts an asynchronous call and then
 * polls with waitUntil until the view model's state or the backend store shows the result. setUp
 * calls afterFirstRun and then signs in the fixed phone, so every test runs as that user. Checks
 * read either the view model's state flows or the backend's in-memory store directly.
 */
package com.telravio.deepattract.ui.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.telravio.deepattract.data.network.DownloadState
import com.telravio.deepattract.testing.TestBackend
import com.telravio.deepattract.testing.afterFirstRun
import com.telravio.deepattract.testing.onDisk
import com.telravio.deepattract.testing.settleDisk
import com.telravio.deepattract.testing.signIn
import com.telravio.deepattract.testing.waitUntil
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Help, feedback, the app version, login devices and basic info through their view models. */
@RunWith(RobolectricTestRunner::class)
class ShellViewModelJobsTest {
    /**
     * A getter rather than a stored value, so each access reads TestBackend.backend again.
     */
    private val store get() = TestBackend.backend.store
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Has the form of 1 followed by ten digits, which the backend's SMS route requires.
     */
    private val phone = "13900000071"

    @Before
    fun setUp() {
        afterFirstRun()
        signIn(phone)
    }

    @After
    fun tearDown() {
        settleDisk()
    }

    /**
     * single throws unless exactly one stored user has this phone. The backend's login reuses an
     * existing user with the same phone, so repeated sign-ins keep a single user.
     */
    private fun user() = store.users.values.single { it.phone == phone }

    @Test
    fun helpDocumentsByClassify() {
        val vm = HelpViewModel()
        vm.listClassify()
        waitUntil { vm.uiState.value.helpDocClassifyList.isNotEmpty() }
        vm.listHelpDoc()
        waitUntil { vm.uiState.value.helpDocList.isNotEmpty() }
        // Takes the first loaded category, so this test needs the category list to be non-empty.
        val classify = vm.uiState.value.helpDocClassifyList.first().dictValue
        vm.changeClassify(classify)
        vm.listHelpDoc()
        // all is true on an empty list, so the isNotEmpty check is what makes this wait for the
        // filtered reload.
        waitUntil { vm.uiState.value.helpDocList.isNotEmpty() && vm.uiState.value.helpDocList.all { it.classify == classify } }
    }

    @Test
    fun feedbackWithItsTypeIsSubmitted() {
        val vm = FeedbackViewModel()
        vm.setType("opinion")
        vm.loadTypeList("opinion")
        waitUntil { vm.uiState.value.typeList.isNotEmpty() }
        vm.updateSubtype(vm.uiState.value.typeList.first())
        vm.updateContent("希望能导出聊天分析")
        var done = false
        vm.submit { done = true }
        waitUntil { done }
        // Checks the last stored entry, so the submission is seen even if earlier tests left
        // feedback in the store.
        assertEquals("希望能导出聊天分析", store.feedback.last()["content"])
    }

    @Test
    fun aNewerVersionOffersItsDialogAndDownloads() {
        val vm = AppVersionViewModel(app)
        // No load call is made, so the version is fetched when the view model is constructed.
        waitUntil { vm.uiState.value.lastestVersion != null }
        assertTrue(!vm.uiState.value.isLastestVersion())
        vm.showVersionDialogIfLastestVersion()
        assertTrue(vm.uiState.value.showVersionDialog)
        vm.downloadApk()
        waitUntil { vm.uiState.value.installState is DownloadState.Success }
        // A non-empty file shows that the download actually wrote bytes, not just that the state
        // changed.
        assertTrue(File((vm.uiState.value.installState as DownloadState.Success).filePath).length() > 0)
    }

    @Test
    fun loginDevicesAreListedAndRemoved() {
        val vm = UserInfoViewModel(app)
        vm.listUserDevice()
        waitUntil { vm.deviceList.value.isNotEmpty() }
        val ids = vm.deviceList.value.map { it.deviceId }
        var removed = false
        vm.delUserDevices(ids) { removed = true }
        waitUntil { removed }
        // Every listed id was sent for deletion, so the user's device map must end up empty.
        assertEquals(emptyList<String>(), user().devices.keys.toList())
    }

    @Test
    fun aFirstRunThatDeclinesTheAgreementIsStillAFirstRun() {
        // Clearing stored preferences makes the next WelcomeViewModel see a fresh install.
        onDisk { com.telravio.deepattract.data.local.DataStoreManager(app).clearAll() }
        val declined = WelcomeViewModel(app)
        waitUntil { declined.uiState.value.startSuccess }
        assertTrue(declined.uiState.value.isFirstLaunch && !declined.uiState.value.agreementAccepted)
        // A second launch without accepting must still count as a first launch.
        val again = WelcomeViewModel(app)
        waitUntil { again.uiState.value.startSuccess }
        assertTrue(again.uiState.value.isFirstLaunch)
        again.acceptAgreement()
        waitUntil { again.uiState.value.agreementAccepted }
        // Only after acceptAgreement does a new instance report that this is not the first launch.
        val later = WelcomeViewModel(app)
        waitUntil { later.uiState.value.startSuccess }
        assertTrue(!later.uiState.value.isFirstLaunch && later.uiState.value.agreementAccepted)
    }

    @Test
    fun basicInfoIsEdited() {
        val vm = UserInfoViewModel(app)
        waitUntil { vm.userInfo.value != null }
        vm.editUserInfo(vm.userInfo.value!!.copy(nickname = "阿杰"))
        // The first wait checks the backend store. The second confirms that the view model
        // reloaded the edited info.
        waitUntil { user().nickname == "阿杰" }
        waitUntil { vm.userInfo.value?.nickname == "阿杰" }
    }
}
