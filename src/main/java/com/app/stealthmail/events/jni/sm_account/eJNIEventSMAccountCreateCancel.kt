/*
 * Event built with code 2003 that carries just an operation id.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountCreateCancel(val operationId: Int) : eJNIEvent(2003)
