/*
 * Carries setup values for one operationId: serverAddress and domainUserName may be null, but
 * emailAddress and password may not; passes 1005.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountCreateApiExecutorEWSCredentialSetup(
    val operationId: Int,
    val emailAddress: String,
    val serverAddress: String?,
    val domainUserName: String?,
    val password: String
) : eJNIEvent( 1005) {

}
