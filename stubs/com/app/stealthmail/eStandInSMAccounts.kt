// STAND-IN, not the product's code: the native core's part for service accounts: authorization, settings, removal, password change, unlock (see eCoreStandIn).
package com.app.stealthmail

import com.app.stealthmail.events.jni.eJNIEvent

object eStandInSMAccounts {

    fun Handle(_ev: eJNIEvent): Boolean {
        return false
    }
}
