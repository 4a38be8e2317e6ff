// Stands in for the JPush client SDK's JCommonService, which no registry here serves.
// A plain service that does nothing.
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
