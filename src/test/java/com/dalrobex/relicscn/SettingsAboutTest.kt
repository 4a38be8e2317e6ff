package com.dalrobex.relicscn

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.*
import androidx.test.core.app.ApplicationProvider
import com.dalrobex.relicscn.utils.UserSettingsManager
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsAboutTest : AppTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun openSettings() {
        openMain()
        rule.onNodeWithContentDescription("Settings").performClick()
        waitForText("更多")
    }

    private fun tap(text: String) {
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }

    private fun started(): Intent = shadowOf(app).nextStartedActivity

    private fun resolvable(intent: Intent) = shadowOf(app.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "x"; name = "x.Y" } })

    private fun webView(v: View = rule.activity.window.decorView): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    private fun openPrivacy(): WebView {
        openSettings()
        tap("关于我们")
        rule.onNodeWithText("隐私政策").performClick()
        rule.waitForIdle()
        return webView()!!
    }

    @Test
    fun switchSavesJiantiAndMainLoadsTraditional() {
        openSettings()
        val settings = UserSettingsManager(app)
        val switch = rule.onNode(isToggleable())
        switch.assertIsOn() // never saved: simplified, as the main screen loads
        switch.performClick()
        switch.assertIsOff()
        assertFalse(settings.getSettingBoolean("jianti", true))
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("古器简体图集 101")
        rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        waitForText("古器繁體圖集 101")
        rule.onNodeWithText("古器简体图集 101").assertDoesNotExist()
    }

    @Test
    fun cacheSizeShownAndClearedOnlyOnConfirm() {
        val file = File(app.cacheDir, "blob.bin").apply { writeBytes(ByteArray(2048)) }
        openSettings()
        waitForText("KB", substring = true)
        tap("清除缓存")
        rule.onNodeWithText("确定清除缓存吗？").assertExists()
        rule.onNodeWithText("取消").performClick()
        assertTrue(file.exists())
        tap("清除缓存")
        rule.onNodeWithText("确定").performClick()
        rule.waitForIdle()
        assertFalse(file.exists())
        rule.onNodeWithText("0 Bytes").assertExists()
    }

    @Test
    fun storeRatingAndNotificationRowsStartIntents() {
        val urls = listOf("https://shop.example", "https://store.example/mini")
        urls.forEach { resolvable(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        openSettings()
        tap("通知服务")
        val notify = started()
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notify.action)
        assertEquals(app.packageName, notify.getStringExtra("android.provider.extra.APP_PACKAGE"))
        tap("应用评分")
        val rate = started()
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("market://details?id=com.dalrobex.relicscn", rate.dataString)
        assertEquals(urls, listOf("官方网店", "小程序商城").map { tap(it); started().dataString })
    }

    @Test
    fun aboutShowsVersionAndOpensPrivacyAndCopyright() {
        val web = openPrivacy()
        assertEquals("http://about.example/privacy/android.html", shadowOf(web).lastLoadedUrl)
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.waitForIdle()
        rule.onNodeWithText("版本：1.0.0 (1)").assertExists()
        assertNull(webView())
        rule.onNodeWithText("版权声明").performClick()
        waitForText("本应用中的文字与图片", substring = true)
    }

    @Test
    fun webViewShowsTitleAndBackKeyStepsThroughHistory() {
        val web = openPrivacy()
        val shadow = shadowOf(web)
        listOf("http://about.example/a", "http://about.example/b").forEach(shadow::pushEntryToHistory)
        shadow.webViewClient.onPageFinished(web, "http://about.example/b")
        waitForText(web.title!!)
        rule.onNodeWithContentDescription("Back").assertIsEnabled()
        rule.onNodeWithContentDescription("Forward").assertIsNotEnabled()
        rule.onNodeWithContentDescription("Refresh").performClick()
        assertEquals(1, shadow.reloadInvocations)
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.waitForIdle()
        assertEquals(1, shadow.goBackInvocations)
        assertSame(web, webView())
        rule.onNodeWithContentDescription("Close").performClick()
        waitForText("版本：1.0.0 (1)")
        rule.activity.onBackPressedDispatcher.onBackPressed() // the web view's back handler is gone
        waitForText("更多")
    }

    @Test
    fun webViewSendsMailAndTelLinksOut() {
        val web = openPrivacy()
        val client = shadowOf(web).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(web, "http://about.example/contact_us/"))
        val mailto = "mailto:someone@example.com"
        assertTrue(client.shouldOverrideUrlLoading(web, mailto))
        assertEquals("未找到郵件應用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        resolvable(Intent(Intent.ACTION_SENDTO, Uri.parse(mailto))) // a mail app
        assertTrue(client.shouldOverrideUrlLoading(web, mailto))
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(mailto, mail.dataString)
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:"))
        assertEquals("無效的電話號碼", ShadowToast.getTextOfLatestToast())
    }
}
