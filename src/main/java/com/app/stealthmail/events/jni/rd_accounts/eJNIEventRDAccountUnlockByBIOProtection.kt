/*
 * Immutable event with code 529 whose email and service name are given at construction.
 */
package com.app.stealthmail.events.jni.rd_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventRDAccountUnlockByBIOProtection(
    val email: String,
    val serviceName: String
) : eJNIEvent(
    529
)
