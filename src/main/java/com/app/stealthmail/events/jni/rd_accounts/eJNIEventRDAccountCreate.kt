/*
 * Mutable event with code 500; reading email or serviceId before they are set throws.
 */
package com.app.stealthmail.events.jni.rd_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventRDAccountCreate : eJNIEvent(
    500
) {
    lateinit var email: String
    lateinit var serviceId: String
    var rdAccountType: Int = 0
    var rdAccountState: Int = 0
}
