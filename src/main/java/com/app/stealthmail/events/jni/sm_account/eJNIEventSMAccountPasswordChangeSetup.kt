/*
 * Event built with code 2303 that holds an operation id and the new password.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountPasswordChangeSetup(val operationId: Int, val passwordNew: String) : eJNIEvent(2303)
