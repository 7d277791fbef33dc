/*
 * Event built with code 2008 whose fields are set after construction; they start at null, 0 and
 * -1.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountAuthorizationAuthorizeApiStartFailed : eJNIEvent(2008) {
    var emailAddress: String? = null
    var reason: Int = 0
    var operationId: Int = -1
}
