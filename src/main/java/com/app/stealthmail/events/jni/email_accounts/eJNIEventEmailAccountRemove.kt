/*
 * Carries one non-null email, fixed at construction, and passes 406.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountRemove(
    val email: String
) : eJNIEvent(406) {

}
