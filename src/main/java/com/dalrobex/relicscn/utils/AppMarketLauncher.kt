/*
 * Opens an app's store page through the market scheme, and falls back to the web store page when
 * nothing handles that scheme.
 */
package com.dalrobex.relicscn.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object AppMarketLauncher {
    // 先打开应用商店，没有应用商店时用浏览器打开网页版
    fun openAppMarketPage(context: Context, packageName: String) {
        // FLAG_ACTIVITY_NEW_TASK lets this run from a non-Activity context. packageName goes into
        // the query unchanged.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Only ActivityNotFoundException leads to this web fallback.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
