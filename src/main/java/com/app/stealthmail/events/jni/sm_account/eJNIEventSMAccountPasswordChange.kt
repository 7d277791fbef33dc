/*
 * Event built with code 2300 that carries an operation id, an email address and a service name.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountPasswordChange(val operationId: Int, val emailAddress: String, val serviceName: String) : eJNIEvent(2300)
