/*
 * Compile-time constants for the store flag and the version; VersionUtils returns the two version
 * values.
 */
package com.dalrobex.relicscn

object BuildConfig {
    const val IS_GOOGLE_PLAY = false
    const val VERSION_NAME = "1.0.0"
    const val VERSION_CODE = 1
}
