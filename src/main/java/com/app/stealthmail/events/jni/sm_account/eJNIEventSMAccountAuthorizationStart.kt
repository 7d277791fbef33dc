/*
 * Immutable event built with code 2000 that binds an operation id to an email address.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountAuthorizationStart(val operationId: Int,
                                           val emailAddress: String) : eJNIEvent(2000)
