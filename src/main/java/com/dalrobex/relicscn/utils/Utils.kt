/*
 * Device helpers: the default locale's country code, which may be empty, and an Android 13 check.
 */
package com.dalrobex.relicscn.utils

import android.os.Build
import java.util.Locale

object Utils {
    fun getUserCountry(): String = Locale.getDefault().country

    fun isAndroid13OrHigher(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}
