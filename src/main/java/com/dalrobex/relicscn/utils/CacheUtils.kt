/*
 * Measures and empties the app's cache directory.
 */
package com.dalrobex.relicscn.utils

import android.content.Context
import java.io.File
import java.util.Locale

object CacheUtils {
    fun getCacheSize(context: Context): String {
        // Sums file sizes through every subfolder; directories themselves add nothing to the
        // total.
        val bytes = context.cacheDir.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
        return when {
            // The thresholds are 1024-based: 1536 bytes shows as 1.50 KB, and 3,145,728 bytes as
            // 3.00 MB. Locale.US keeps a dot as the decimal separator.
            bytes < 1024 -> "$bytes Bytes"
            bytes < 1024 * 1024 -> String.format(Locale.US, "%.2f KB", bytes / 1024.0)
            else -> String.format(Locale.US, "%.2f MB", bytes / (1024.0 * 1024))
        }
    }

    fun clearCache(context: Context) {
        // Deletes everything inside cacheDir but keeps the directory itself. When listFiles
        // returns null, nothing happens.
        context.cacheDir.listFiles()?.forEach(File::deleteRecursively)
    }
}
