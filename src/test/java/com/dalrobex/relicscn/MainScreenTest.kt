package com.dalrobex.relicscn

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import com.dalrobex.relicscn.database.MyDatabaseHelper
import com.dalrobex.relicscn.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val grid get() = rule.onNode(hasScrollAction())

    @Test
    fun firstPageLoadsThenLoadMoreAddsSecond() {
        openMain()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("加载更多"))
        rule.onNodeWithText("加载更多").performClick()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("古器简体图集 105"))
        rule.onNodeWithText("古器简体图集 105").assertExists()
    }

    @Test
    fun loadMoreFailureShowsFooterErrorAndRetryLoadsNextPage() {
        openMain()
        stub.server.stop()
        grid.performScrollToIndex(4) // reaching the footer loads the next page
        waitForText("网络连接失败")
        rule.onNodeWithText("古器简体图集 104").assertExists() // loaded albums stay
        stub.server.start(stub.server.port)
        grid.performScrollToNode(hasText("重试"))
        rule.onNodeWithText("重试").performClick()
        waitForText("古器简体图集 105")
    }

    @Test
    fun returningToMainDuringALoadStillLoadsMoreAtTheBottom() {
        openMain()
        stub.server.stop()
        val held = ServerSocket(stub.server.port, 50, InetAddress.getByName("127.0.0.1"))
        val requests = Collections.synchronizedList(mutableListOf<Socket>())
        thread { runCatching { while (true) requests += held.accept() } } // answers nothing
        grid.performScrollToIndex(4) // the footer starts page 2, which now hangs
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForIdle()
        held.close()
        synchronized(requests) { requests.forEach(Socket::close) }
        waitForText("网络连接失败") // page 2 failed after the screen came back
        stub.server.start(stub.server.port)
        grid.performScrollToIndex(0)
        grid.performScrollToIndex(4) // the bottom again loads page 2
        waitForText("古器简体图集 105")
    }

    @Test
    fun pullToRefreshReplacesListWithFirstPage() {
        openMain()
        grid.performScrollToIndex(4)
        waitForText("古器简体图集 105")
        grid.performScrollToIndex(0)
        grid.performTouchInput { swipeDown() }
        val spinner = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)
        rule.waitUntil(10_000) { rule.onAllNodes(spinner).fetchSemanticsNodes().isEmpty() }
        // With the server down the list can't grow again: its end shows what the refresh left.
        stub.server.stop()
        grid.performScrollToIndex(4) // the footer now, not album 105
        rule.onNodeWithText("古器简体图集 104").assertExists()
        rule.onNodeWithText("古器简体图集 105").assertDoesNotExist()
    }

    private fun hasBadge(title: String): Boolean {
        val cover = rule.onNodeWithContentDescription(title).fetchSemanticsNode().boundsInRoot
        return rule.onAllNodesWithContentDescription("Eye Icon").fetchSemanticsNodes()
            .any { cover.contains(it.boundsInRoot.center) }
    }

    @Test
    fun openingAlbumMarksItRead() {
        openMain()
        assertTrue(hasBadge("古器简体图集 101") && hasBadge("古器简体图集 102"))
        rule.onNodeWithContentDescription("古器简体图集 101").performClick()
        waitForText("简体图片 101-1")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitForText("古器简体图集 101")
        rule.waitUntil(5_000) { !hasBadge("古器简体图集 101") }
        assertTrue(hasBadge("古器简体图集 102"))
        assertTrue(runBlocking { MyDatabaseHelper(app).isAlbumRead("101") })
    }

    @Test
    fun shopButtonOpensShop() {
        registerBrowser()
        openMain()
        rule.onNodeWithContentDescription("Download Icon").performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://shop.example"), started.data)
    }

    /** The first page fails to load: the whole screen shows the error, and retry loads the albums. */
    @Config(qualifiers = "w360dp-h640dp")
    @RunWith(RobolectricTestRunner::class)
    class FirstLoadFailsTest {
        private val server = StubServer()

        @get:Rule(order = 0)
        val downServer = object : ExternalResource() {
            override fun before() {
                server.start().useAsProxy()
                server.stop()
            }
            override fun after() = server.stop()
        }

        @get:Rule(order = 1)
        val rule = createAndroidComposeRule<MainActivity>()

        @Test
        fun fullScreenErrorThenRetryShowsAlbums() {
            rule.waitUntil(10_000) { rule.onAllNodes(hasText("网络连接失败")).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("取消").performClick()
            rule.onNode(hasScrollAction()).assertDoesNotExist()
            server.start(server.port)
            rule.onNodeWithText("重试").performClick()
            rule.waitUntil(10_000) { rule.onAllNodes(hasText("古器简体图集 101")).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
