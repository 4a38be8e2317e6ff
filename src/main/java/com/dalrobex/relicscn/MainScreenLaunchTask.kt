package com.dalrobex.relicscn

import android.content.Context
import cn.jpush.android.api.JPushInterface

/**
 * Runs when the main screen opens: starts the push SDK.
 */
fun mainScreenLaunchTask(context: Context) {
    JPushInterface.init(context.applicationContext)
}
