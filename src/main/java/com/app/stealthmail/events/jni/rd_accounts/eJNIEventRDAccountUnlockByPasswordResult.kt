/*
 * Mutable event with code 531; result reads as 0 until it is assigned.
 */
package com.app.stealthmail.events.jni.rd_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventRDAccountUnlockByPasswordResult : eJNIEvent(
    531
) {
    lateinit var email: String
    lateinit var serviceName: String
    var result: Int = 0

}
