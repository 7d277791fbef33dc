/*
 * Event built with code 2302 that holds an operation id and the current password.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountPasswordChangeCheck(val operationId: Int, val passwordCurrent: String) : eJNIEvent(2302)
