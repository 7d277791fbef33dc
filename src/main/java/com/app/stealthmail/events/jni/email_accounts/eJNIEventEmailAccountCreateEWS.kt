/*
 * emailAddress and password are non-null, while serverAddress and domain may be null; all four are
 * read-only, and the class passes 418.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountCreateEWS(
    val emailAddress: String,
    val serverAddress: String?,
    val domain: String?,
    val password: String
) : eJNIEvent( 418) {

}
