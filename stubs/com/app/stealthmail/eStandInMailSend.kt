// STAND-IN, not the product's code: the native core's part for sending protected mails (see eCoreStandIn).
package com.app.stealthmail

import com.app.stealthmail.events.jni.eJNIEvent

object eStandInMailSend {

    fun Handle(_ev: eJNIEvent): Boolean {
        return false
    }
}
