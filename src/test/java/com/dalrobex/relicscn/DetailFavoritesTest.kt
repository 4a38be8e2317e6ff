package com.dalrobex.relicscn

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import android.widget.Toast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dalrobex.relicscn.database.MyCollectDatabaseHelper
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/** Stands in for MediaStore: keeps the inserted rows and the bytes written to each. */
private class Gallery : ContentProvider() {
    val rows = mutableListOf<Pair<ContentValues, ByteArrayOutputStream>>()
    override fun onCreate() = true
    // Robolectric's ParcelFileDescriptor needs java.io opened to reflection, so the row's
    // output stream is registered with the resolver instead of served through openFile.
    override fun insert(uri: Uri, values: ContentValues?): Uri = synchronized(rows) {
        val row = ContentUris.withAppendedId(uri, rows.size + 1L)
        rows += values!! to ByteArrayOutputStream().also { shadowOf(context!!.contentResolver).registerOutputStream(row, it) }
        row
    }
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
}

/**
 * The compose test recomposer resumes coroutines on the thread that finished the work (unconfined), so
 * a toast after withContext(IO) runs off the main thread, which on a device it doesn't; use the main looper.
 */
@Implements(Toast::class)
class MainLooperToast : ShadowToast() {
    @Implementation
    protected fun getLooper(looper: Looper?): Looper = looper ?: Looper.getMainLooper()
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainLooperToast::class])
class DetailFavoritesTest : AppTest() {
    private fun openAlbum(beforeTap: () -> Unit = {}) {
        openMain()
        beforeTap()
        rule.onNodeWithContentDescription("古器简体图集 101").performClick()
    }

    private fun click(text: String, index: Int = 0) {
        rule.onAllNodesWithText(text)[index].performClick()
        rule.waitForIdle()
    }

    private fun toast(text: String) = rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == text }

    /** From the detail screen: back, Settings, 我的收藏. */
    private fun openFavorites(count: Int) {
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("我的收藏").performClick()
        waitForText("我的收藏($count)")
    }

    private fun dbSize() = MyCollectDatabaseHelper(rule.activity).allCollects.size

    @Test
    fun coverOpensDetailAndFavouriteShowsInFavourites() {
        openAlbum()
        waitForText("简体图片 101-1")
        rule.onNodeWithText("简体图片 101-2").assertExists()
        click("收藏")
        toast("已收藏")
        openFavorites(1)
        rule.onNodeWithText("简体图片 101-1").assertExists()
    }

    @Test
    fun deleteAsksAndOnlyYesRemovesFromListAndDatabase() {
        openAlbum()
        waitForText("简体图片 101-1")
        click("收藏")
        rule.onAllNodesWithText("收藏")[1].performScrollTo().performClick()
        openFavorites(2)
        click("删除")
        rule.onNodeWithText("确定删除这张收藏吗？").assertExists()
        click("否")
        rule.onNodeWithText("确定删除这张收藏吗？").assertDoesNotExist()
        rule.onNodeWithText("我的收藏(2)").assertExists()
        assertEquals(2, dbSize())
        click("删除") // newest first: 101-2
        click("是")
        rule.onNodeWithText("我的收藏(1)").assertExists()
        rule.onNodeWithText("简体图片 101-2").assertDoesNotExist()
        rule.onNodeWithText("简体图片 101-1").assertExists()
        assertEquals(1, dbSize())
        click("删除")
        click("是")
        rule.onNodeWithText("暂无收藏").assertExists()
        rule.onNodeWithText("我的收藏(0)").assertExists()
        assertEquals(0, dbSize())
    }

    @Test
    fun saveWritesTheImageToTheGalleryAndAMissingImageFails() {
        val gallery = Robolectric.setupContentProvider(Gallery::class.java, "media")
        openAlbum()
        waitForText("简体图片 101-1")
        click("保存")
        toast("已保存到相册")
        val (values, bytes) = gallery.rows.single()
        assertEquals("p101_1.png", values.getAsString("_display_name"))
        assertArrayEquals(File("stubs/data/img/p101_1.png").readBytes(), bytes.toByteArray())
        assertFalse(runBlocking { saveImageToGallery(rule.activity, "http://api.example/img/missing.png") })
    }

    @Test
    fun detailLoadErrorShowsRetryThatReloads() {
        openAlbum { stub.server.stop() }
        waitForText("网络连接失败")
        stub.server.start(stub.server.port)
        click("重试")
        waitForText("简体图片 101-1")
    }
}
