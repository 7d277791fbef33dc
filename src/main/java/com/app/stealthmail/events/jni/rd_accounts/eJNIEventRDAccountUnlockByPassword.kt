/*
 * Immutable event with code 530 that carries an email, a service name and a password given at
 * construction.
 */
package com.app.stealthmail.events.jni.rd_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventRDAccountUnlockByPassword(
    val email: String,
    val serviceName: String,
    val password: String
) : eJNIEvent(
    530
)
