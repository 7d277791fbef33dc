/*
 * Carries one email value, which may be null, and passes 405.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountCreateCancel(
    val email: String?
) : eJNIEvent(405) {

}
