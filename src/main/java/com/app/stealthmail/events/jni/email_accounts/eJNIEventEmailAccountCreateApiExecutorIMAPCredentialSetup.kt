/*
 * Bundles read-only values for one operationId: emailAddress and password are required,
 * imapUserLogin may be null, and three Boolean flags go with them; passes 1003.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountCreateApiExecutorIMAPCredentialSetup(
    val operationId: Int,
    val emailAddress: String,
    val useDomain: Boolean,
    val imapUserLogin: String?,
    val password: String,
    val smtpAnonymous: Boolean,
    val smtpUseImap: Boolean
) : eJNIEvent( 1003) {

}
