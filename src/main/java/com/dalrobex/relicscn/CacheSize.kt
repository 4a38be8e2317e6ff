/*
 * Suspending wrapper that returns CacheUtils.getCacheSize's string, so it must be called from a
 * coroutine.
 */
package com.dalrobex.relicscn

import android.content.Context
import com.dalrobex.relicscn.utils.CacheUtils

suspend fun cacheSize(context: Context): String {
    return CacheUtils.getCacheSize(context)
}
