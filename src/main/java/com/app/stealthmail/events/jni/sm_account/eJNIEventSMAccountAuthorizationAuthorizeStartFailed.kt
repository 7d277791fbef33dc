/*
 * Same field layout as the 2008 variant but built with code 2007; fields default to null, 0 and
 * -1.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountAuthorizationAuthorizeStartFailed : eJNIEvent(2007) {
    var emailAddress: String? = null
    var reason: Int = 0
    var operationId: Int = -1
}
