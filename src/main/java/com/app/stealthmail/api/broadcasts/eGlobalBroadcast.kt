/*
 * Receiver that only writes a debug log line when any broadcast routed to it arrives; it has no
 * other effect.
 */
package com.app.stealthmail.api.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.app.stealthmail.api.eLog

class eGlobalBroadcast : BroadcastReceiver() {
    override fun onReceive(_context: Context, _intent: Intent) {
        eLog.DEBUG("eGlobalBroadcast","Receiving global wake up broadcast")
    }
}
