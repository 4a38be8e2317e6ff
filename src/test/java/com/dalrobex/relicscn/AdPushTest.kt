/*
 * Robolectric UI tests, run against AppTest's stub server, for the interstitial ad, the splash ad
 * endpoint and the start-up notification prompt. The interstitial test leaves Main for Settings
 * and comes back to trigger each ad, reads the link each ad opened from the shadow application,
 * and checks that every ad is shown only once. A rule with order -1 resets the push SDK's
 * initialized flag before the stub and activity rules run.
 */
package com.dalrobex.relicscn

import android.app.Application
import android.provider.Settings
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import cn.jpush.android.api.JPushInterface
import com.dalrobex.relicscn.network.SplashRetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdPushTest : AppTest() {
    /**
     * The application whose shadow records the activities that the app starts.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The push SDK state is process-wide: clear it before the activity starts. */
    @get:Rule(order = -1)
    val pushNotStarted = object : ExternalResource() {
        // This runs before the order 0 and order 1 rules, so MainActivity starts with push not yet
        // initialised and the test can see the flag being set.
        override fun before() { JPushInterface.initialized = false }
    }

    /**
     * True when any node has the AD content description. fetchSemanticsNodes does not fail on zero
     * matches, unlike onNodeWithContentDescription.
     */
    private fun adShown() = rule.onAllNodesWithContentDescription("AD")
        .fetchSemanticsNodes().isNotEmpty()

    /**
     * Leaving Main and coming back is what lets the interstitial appear. The function then waits
     * until the first album page is visible again.
     */
    private fun toSettingsAndBack() {
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("古器简体图集 101")
    }

    @Test
    fun interstitialShowsEachAdOnceOnReturnToMain() {
        // Without a registered https handler, IPageAD's resolveActivity check would skip the
        // launch, and nextStartedActivity would be null.
        registerBrowser()
        openMain()
        // No ad appears on the first display of Main.
        assertTrue(!adShown()) // not on the first visit
        // Two rounds, each showing one ad not yet shown. The order is random, so the links are
        // compared as a set.
        val links = List(2) {
            toSettingsAndBack()
            rule.waitUntil(5_000) { adShown() }
            rule.onNodeWithContentDescription("AD").performClick()
            // nextStartedActivity takes the intent that the ad click started; its data is the ad's
            // link.
            val link = shadowOf(app).nextStartedActivity.dataString
            rule.onNodeWithContentDescription("Close").performClick()
            assertTrue(!adShown())
            link
        }
        assertEquals(setOf("https://shop.example/ad1", "https://shop.example/ad2"), links.toSet())
        toSettingsAndBack()
        // With both ids in the shown set, getRandomAd has nothing left to pick.
        assertTrue(!adShown()) // both shown already
    }

    @Test
    fun splashAdComesFromApi() {
        // Calls the splash endpoint directly, through the stub proxy, without the UI.
        val response = runBlocking { SplashRetrofitClient.splashApiService.getSplashAdData() }
        assertTrue(response.isSuccessful)
        assertTrue(response.body()!!.imgUrl.endsWith("splash.png"))
        assertEquals("https://shop.example/splash", response.body()!!.link)
    }

    @Test
    fun startPromptOpensNotificationSettingsAndPushIsStarted() {
        waitForText("古器简体图集 101")
        // Push may be initialised only after the first albums appear, hence this wait.
        rule.waitUntil(5_000) { JPushInterface.initialized }
        val prompt = "请确保已打开通知 以便我们实时发送答题结果"
        rule.onNodeWithText(prompt).assertExists()
        // Confirming must open the notification settings for this package and then close the
        // prompt.
        rule.onNodeWithText("确认").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals("com.dalrobex.relicscn", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        rule.onNodeWithText(prompt).assertDoesNotExist()
    }
}
