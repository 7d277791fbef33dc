/*
 * Event with code 2004 holding an email address, an operation id (-1 by default), a state and a
 * result.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountCreateStateUpdate : eJNIEvent(2004) {
    var emailAddress: String? = null
    var operationId = -1
    var state = 0
    var result = 0
}
