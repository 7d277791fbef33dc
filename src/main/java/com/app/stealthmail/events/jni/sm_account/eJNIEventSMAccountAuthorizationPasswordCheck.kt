/*
 * Immutable event built with code 2012 carrying an operation id and a password string.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountAuthorizationPasswordCheck(val operationId: Int,
                                                   val password: String) : eJNIEvent(2012)
