/*
 * Event with code 2201 that holds only an email address and a service name.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountRemoveComplete : eJNIEvent(2201) {
    var emailAddress: String? = null
    var serviceName: String? = null
}
