/*
 * Saves a remote image to the device gallery in one suspend call on the IO dispatcher. It
 * downloads the bytes with OkHttp and takes a file name from the URL. It then writes through
 * MediaStore on Android 10 and later, or straight into the public Pictures folder on earlier
 * versions.
 */
package com.dalrobex.relicscn

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads the image and writes it into the shared pictures collection. Returns whether it saved.
 */
suspend fun saveImageToGallery(context: Context, imageUrl: String): Boolean = withContext(Dispatchers.IO) {
    // Every failure path ends in false: an HTTP error, a missing MediaStore row or stream, or any
    // exception caught below.
    try {
        // execute blocks the thread; that is acceptable only because the whole function runs on
        // Dispatchers.IO. use closes the response afterwards.
        val bytes = OkHttpClient().newCall(Request.Builder().url(imageUrl).build()).execute().use { response ->
            if (!response.isSuccessful) return@withContext false
            // The whole body is read into memory before any write happens.
            response.body!!.bytes()
        }
        // For a path ending in /pics/a1.jpg?w=800 this gives a1.jpg. A URL that ends in a slash
        // gives an empty name.
        val name = imageUrl.substringAfterLast('/').substringBefore('?')
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                // The MIME type is guessed from the name's extension; an unknown extension falls
                // back to image/jpeg.
                put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(name) ?: "image/jpeg")
                // The relative path places the file under Pictures through MediaStore, which needs
                // no storage permission on Android 10 and later.
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
            val resolver = context.contentResolver
            // A null Uri here, or a null stream on the next line, ends the save with false.
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return@withContext false
            resolver.openOutputStream(uri)?.use { it.write(bytes) } ?: return@withContext false
        } else {
            // Android 10 以前写入公共图片目录（需要存储权限）
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // The result of mkdirs is ignored. If the folder cannot be made, the write below
            // throws and the catch returns false.
            dir.mkdirs()
            val file = File(dir, name)
            // An existing file with the same name is overwritten.
            file.writeBytes(bytes)
            // The scan makes the new file show up in gallery apps; its callback is null and
            // nothing waits for it.
            MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
        }
        // This is reached only after one of the two writes has finished.
        true
    } catch (e: Exception) {
        println("保存图片失败: ${e.message}")
        false
    }
}
