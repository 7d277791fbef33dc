/*
 * Mutable event with code 528 that carries an email, a service name and a lock flag defaulting to
 * false.
 */
package com.app.stealthmail.events.jni.rd_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventRDAccountExtraLockUpdate : eJNIEvent(
    528
) {
    lateinit var email: String
    lateinit var serviceName: String
    var isLocked: Boolean = false
}
