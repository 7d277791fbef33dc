/*
 * Immutable event built with code 2006 that pairs an operation id with a service name.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountAuthorizationAuthorize(val operationId: Int,
                                               val serviceName: String) : eJNIEvent(2006) {}
