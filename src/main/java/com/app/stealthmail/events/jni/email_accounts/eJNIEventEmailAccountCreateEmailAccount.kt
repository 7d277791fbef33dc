/*
 * Holds a required Int type along with an email and a password that may be null; passes 403.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountCreateEmailAccount(
    val type: Int,
    val email: String?,
    val password: String?
) : eJNIEvent( 403) {
}
