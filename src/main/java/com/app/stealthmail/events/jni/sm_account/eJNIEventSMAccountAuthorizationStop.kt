/*
 * Event built with code 2001 that holds only the operation id.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountAuthorizationStop(val operationId: Int) : eJNIEvent(2001)
