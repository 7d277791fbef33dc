/*
 * Event with code 2400 holding an address and service name plus a calling code and a country code,
 * all nullable.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountSupportedCountryAdd : eJNIEvent(2400) {
    var emailAddress: String? = null
    var serviceName: String? = null
    var callingCode: String? = null
    var countryCode: String? = null
}
