/*
 * Drives the app's first and second launches under Robolectric and prints the visible texts. Setup
 * starts the test backend, gives the device an id and clears the DataStore, so the test begins
 * with nothing stored. The test taps through the agreement and the guide to the home tab. It then
 * launches again, with no setup in between, to check that the agreement screen is skipped.
 */
package com.telravio.deepattract.app

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.telravio.deepattract.data.local.DataStoreManager
import com.telravio.deepattract.testing.TestBackend
import com.telravio.deepattract.testing.giveDeviceAnId
import com.telravio.deepattract.testing.onDisk
import com.telravio.deepattract.testing.waitForText
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as a phone does: MainActivity under the manifest's DeepAttractApplication, against
 * the backend replacement. The README's start command runs this class and reads what it prints.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun firstRun() {
        TestBackend.start()
        giveDeviceAnId()
        // Runs through onDisk so the clear finishes while the main looper keeps running;
        // afterwards no agreement is recorded as accepted.
        onDisk { DataStoreManager(ApplicationProvider.getApplicationContext()).clearAll() }
    }

    @Test
    fun firstRunGoesThroughAgreementAndGuideHomeAndALaterRunGoesStraightHome() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("同意并继续")
            printScreen(rule)
            rule.onNodeWithText("同意并继续").performClick()
            rule.waitForText("跳过")
            // The taps expect the guide to show 下一步 twice before 开始使用 appears.
            rule.onNodeWithText("下一步").performClick()
            rule.onNodeWithText("下一步").performClick()
            rule.onNodeWithText("开始使用").performClick()
            rule.waitForText("我的")
            printScreen(rule)
        }
        // Same process and same stored state as the first launch, so the accepted agreement must
        // carry over.
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("我的")
            // With the unmerged tree, the text is also found inside merged nodes, so a count of
            // zero means it is shown nowhere.
            rule.onAllNodesWithText("同意并继续", useUnmergedTree = true).assertCountEquals(0)
            // Makes the block's result Unit instead of the assertion's return value.
            Unit
        }
    }
}

/** Prints every text of the screen that is shown, dialogs included, top to bottom. */
fun printScreen(rule: ComposeTestRule) {
    println("---- screen ----")
    // Every root is walked depth first, dialog windows included, so texts print in semantics tree
    // order.
    rule.onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { root ->
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
            node.children.forEach(::walk)
        }
        walk(root)
    }
}
