package com.dalrobex.relicscn

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.dalrobex.relicscn.stub.StubServer
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Starts the stub API server (as the app's HTTP proxy) before MainActivity is launched. */
class StubRule : ExternalResource() {
    val server = StubServer()
    override fun before() {
        server.start().useAsProxy()
    }
    override fun after() = server.stop()
}

/** Base of the job tests: stub server up, then MainActivity from the start, through its NavHost. */
@Config(qualifiers = "w360dp-h640dp")
abstract class AppTest {
    @get:Rule(order = 0)
    val stub = StubRule()

    @get:Rule(order = 1)
    val rule: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> =
        createAndroidComposeRule<MainActivity>()

    fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Lets ACTION_VIEW of https addresses resolve, as a browser would. */
    fun registerBrowser() {
        val browser = ComponentName("x", "x.Browser")
        shadowOf(ApplicationProvider.getApplicationContext<Application>().packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
            })
        }
    }

    /** Waits for the first page of albums, then closes the notification prompt. */
    fun openMain() {
        waitForText("古器简体图集 101")
        dismissPush()
    }

    /** Closes the notification prompt that shows at start. */
    fun dismissPush() {
        rule.onNodeWithText("取消").performClick()
        rule.waitForIdle()
    }
}
