/*
 * All three fields are mutable and start unset, with both strings null and isIMAP false; passes
 * 417.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountConnectionURL : eJNIEvent(417) {
    var connectionURL : String? = null
    var emailAddress: String? = null
    var isIMAP: Boolean = false
}
