/*
 * Stores favourite pictures in a small SQLite table in which the image URL is unique. allCollects
 * reads the whole table newest first, addCollect inserts while ignoring repeats, and removeCollect
 * deletes by row id. All three run synchronously on the caller's thread.
 */
package com.dalrobex.relicscn.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * 收藏的图片。
 */
class MyCollectDatabaseHelper(context: Context) : SQLiteOpenHelper(context, "collect.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // UNIQUE on imgUrl is what lets addCollect drop repeats. AUTOINCREMENT keeps ids rising,
        // so ORDER BY id DESC lists the latest first.
        db.execSQL("CREATE TABLE IF NOT EXISTS collect (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, imgUrl TEXT UNIQUE)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Recomputed on every access: each read runs a new query, builds a fresh list and closes the
     * cursor through use.
     */
    val allCollects: List<Collect>
        get() = readableDatabase.rawQuery("SELECT id, title, imgUrl FROM collect ORDER BY id DESC", null).use { c ->
            generateSequence { if (c.moveToNext()) Collect(c.getInt(0), c.getString(1), c.getString(2)) else null }.toList()
        }

    // 同一张图片只收藏一次
    fun addCollect(title: String, imgUrl: String) {
        val values = ContentValues().apply {
            put("title", title)
            put("imgUrl", imgUrl)
        }
        // CONFLICT_IGNORE turns a duplicate imgUrl into a no-op that returns -1 instead of
        // throwing. The row keeps the title from its first save.
        writableDatabase.insertWithOnConflict("collect", null, values, SQLiteDatabase.CONFLICT_IGNORE)
    }

    fun removeCollect(id: Int) {
        // Deleting an id that does not exist affects no rows and raises no error.
        writableDatabase.delete("collect", "id = ?", arrayOf(id.toString()))
    }
}
