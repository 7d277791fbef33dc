// STAND-IN, not the product's code: the native core's part for opening protected mails by their link: read, attachments, delivery info, recall (see eCoreStandIn).
package com.app.stealthmail

import com.app.stealthmail.events.jni.eJNIEvent

object eStandInMailLoad {

    fun Handle(_ev: eJNIEvent): Boolean {
        return false
    }
}
