package com.dalrobex.relicscn

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {
    @Test
    fun firstPageLoadsThenLoadMoreAddsSecond() {
        waitForText("古器简体图集 101")
        dismissPush()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("加载更多"))
        rule.onNodeWithText("加载更多").performClick()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("古器简体图集 105"))
        rule.onNodeWithText("古器简体图集 105").assertExists()
    }
}
