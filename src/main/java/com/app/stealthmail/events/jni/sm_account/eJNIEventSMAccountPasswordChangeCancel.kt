/*
 * Event built with code 2301 that carries only the operation id.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountPasswordChangeCancel(val operationId: Int) : eJNIEvent(2301)
