// Stands in for the JPush client SDK's entry point. It only records that it was started.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    @Volatile
    internal var initialized = false

    @JvmStatic
    fun init(context: Context) {
        initialized = true
    }
}
