/*
 * Event with code 2100 holding an address, a service name, a state and an account type.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountStateUpdate : eJNIEvent(2100) {
    var emailAddress: String? = null
    var serviceName: String? = null
    var state = 0
    var accountType = 0
}
