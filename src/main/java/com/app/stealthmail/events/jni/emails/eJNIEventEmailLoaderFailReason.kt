/*
 * Two reason codes for one loader: commonReason defaults to -1, serviceReason to 0.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailLoaderFailReason : eJNIEvent(616) {
    var emailLoaderId : Int = -1
    var commonReason : Int = -1
    var serviceReason : Int = 0
}
