/*
 * Event with code 3101 that carries only an email address, null by default.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountSMAccountsRefreshComplete : eJNIEvent(3101) {
    var emailAddress: String? = null
}
