/*
 * Mutable event that passes code 504 to eJNIEvent, with every field filled in after construction.
 */
package com.app.stealthmail.events.jni.rd_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventRDAccountAuthorizationStateUpdate : eJNIEvent(
    504
) {
    lateinit var email: String
    lateinit var serviceName: String
    var state: Int = -1
    var versionRecommended: String? = null
    var phoneNumberForApproveCode: String? = null
}
