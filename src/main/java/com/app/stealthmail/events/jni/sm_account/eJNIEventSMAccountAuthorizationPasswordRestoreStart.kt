/*
 * Event built with code 2013 whose only payload is the operation id.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountAuthorizationPasswordRestoreStart(val operationId: Int) : eJNIEvent(2013) {

}
