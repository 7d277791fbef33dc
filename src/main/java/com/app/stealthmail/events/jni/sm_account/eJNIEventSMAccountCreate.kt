/*
 * Immutable event built with code 2002 that combines an operation id, an email address and a
 * service name.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountCreate(val operationId: Int, val emailAddress: String, val serviceName: String) : eJNIEvent(2002) {}
