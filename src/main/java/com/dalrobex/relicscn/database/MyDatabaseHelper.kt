/*
 * Remembers which album ids have been read, in a one-column SQLite table. Both calls switch to
 * Dispatchers.IO, so coroutine callers do not block the main thread. Marking an album twice is
 * harmless.
 */
package com.dalrobex.relicscn.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 记录已阅读的相册 id。
 */
class MyDatabaseHelper(context: Context) : SQLiteOpenHelper(context, "album.db", null, 1) {

    // Each album item opens its own helper, so two may create the table at once.
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS read_album (id TEXT PRIMARY KEY)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Returns true when at least one row matches; moveToFirst returns false on an empty cursor.
     */
    suspend fun isAlbumRead(id: String): Boolean = withContext(Dispatchers.IO) {
        readableDatabase.rawQuery("SELECT 1 FROM read_album WHERE id = ?", arrayOf(id)).use { it.moveToFirst() }
    }

    suspend fun markAlbumAsRead(id: String) = withContext(Dispatchers.IO) {
        val values = ContentValues().apply { put("id", id) }
        // CONFLICT_IGNORE on the primary key makes re-marking a read album a no-op. The function
        // returns the insert's row id, or -1 when the insert was ignored.
        writableDatabase.insertWithOnConflict("read_album", null, values, SQLiteDatabase.CONFLICT_IGNORE)
    }
}
