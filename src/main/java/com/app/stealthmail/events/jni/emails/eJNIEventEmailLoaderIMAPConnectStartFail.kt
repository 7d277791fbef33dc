/*
 * Mutable message with loader id, int result and a lateinit email address that throws if read
 * unset.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailLoaderIMAPConnectStartFail : eJNIEvent(605) {
    var emailLoaderId : Int = -1
    var result : Int = 0
    lateinit var emailAddress : String
}
