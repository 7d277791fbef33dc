/*
 * Mutable event built with code 2005; operationId stays -1 and emailAddress stays null until a
 * caller assigns them.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountAuthorizationAccountCreated: eJNIEvent(2005) {
    var operationId = -1
    var emailAddress: String? = null
}
