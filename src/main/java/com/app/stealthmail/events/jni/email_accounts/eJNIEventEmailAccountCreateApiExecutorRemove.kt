/*
 * Holds only a read-only operationId, which goes with the 1001 passed to eJNIEvent.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountCreateApiExecutorRemove(
    val operationId: Int
) : eJNIEvent(1001) {

}
