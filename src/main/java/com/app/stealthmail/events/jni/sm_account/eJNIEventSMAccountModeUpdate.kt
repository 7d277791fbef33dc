/*
 * Event with code 2112 holding an address, a service name, a mode and a mode reason.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountModeUpdate : eJNIEvent(2112) {
    var emailAddress: String? = null
    var serviceName: String? = null
    var mode = 0
    var modeReason = 0
}
