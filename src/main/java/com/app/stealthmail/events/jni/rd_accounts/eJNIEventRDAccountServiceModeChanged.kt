/*
 * Mutable event with code 532; mode and modeReason stay 0 until they are assigned.
 */
package com.app.stealthmail.events.jni.rd_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventRDAccountServiceModeChanged : eJNIEvent(
    532
) {
    lateinit var email: String
    lateinit var serviceName: String
    var mode: Int = 0
    var modeReason: Int = 0
}
