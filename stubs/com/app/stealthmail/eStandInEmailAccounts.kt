// STAND-IN, not the product's code: the native core's part for email accounts: create (IMAP, Exchange, OAuth), settings update, removal, service-account refresh (see eCoreStandIn).
package com.app.stealthmail

import com.app.stealthmail.events.jni.eJNIEvent

object eStandInEmailAccounts {

    fun Handle(_ev: eJNIEvent): Boolean {
        return false
    }
}
