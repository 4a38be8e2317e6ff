/*
 * Returns the version name and version code from the app's BuildConfig constants.
 */
package com.dalrobex.relicscn.utils

import com.dalrobex.relicscn.BuildConfig

object VersionUtils {
    fun getVersionName(): String = BuildConfig.VERSION_NAME

    fun getVersionCode(): Int = BuildConfig.VERSION_CODE
}
