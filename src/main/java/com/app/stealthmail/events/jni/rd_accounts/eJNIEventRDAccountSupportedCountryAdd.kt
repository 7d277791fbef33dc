/*
 * Mutable event with code 527 holding four lateinit strings, so reading any unset one throws.
 */
package com.app.stealthmail.events.jni.rd_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventRDAccountSupportedCountryAdd : eJNIEvent(
    527
) {
    lateinit var emailAccount: String
    lateinit var serviceName: String
    lateinit var countryCode: String
    lateinit var callingCode: String
}
