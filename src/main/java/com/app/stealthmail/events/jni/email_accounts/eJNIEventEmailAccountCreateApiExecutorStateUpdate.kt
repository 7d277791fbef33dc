/*
 * All four Int fields start at -1, so a field that is never assigned reads -1 rather than 0;
 * passes 1002.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountCreateApiExecutorStateUpdate : eJNIEvent( 1002) {
    var operationId: Int = -1
    var stateCurrent: Int = -1
    var statePrev: Int = -1
    var error: Int = -1
}
