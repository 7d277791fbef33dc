/*
 * Pairs a read-only operationId and a read-only accountType, both fixed at construction, and
 * passes 1000.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountCreateApiExecutorCreate(
    val operationId: Int,
    val accountType: Int,
) : eJNIEvent(1000) {

}
