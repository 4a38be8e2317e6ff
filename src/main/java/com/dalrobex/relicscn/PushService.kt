/*
 * Declares PushService as a subclass of JPush's JCommonService that adds no members.
 */
package com.dalrobex.relicscn

import cn.jpush.android.service.JCommonService

class PushService : JCommonService()
