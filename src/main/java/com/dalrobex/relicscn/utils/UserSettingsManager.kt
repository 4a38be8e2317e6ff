/*
 * A thin wrapper over the user_settings preferences file for boolean settings, such as the jianti
 * flag that DetailScreen reads. apply writes in the background.
 */
package com.dalrobex.relicscn.utils

import android.content.Context

class UserSettingsManager(context: Context) {
    private val prefs = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE)

    fun getSettingBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun saveSettingBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
