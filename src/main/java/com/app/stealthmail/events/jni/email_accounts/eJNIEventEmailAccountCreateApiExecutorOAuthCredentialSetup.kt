/*
 * operationId defaults to -1 and redirectURL to null until they are assigned after construction;
 * passes 1006.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountCreateApiExecutorOAuthCredentialSetup : eJNIEvent( 1006) {

    var operationId: Int = -1
    var redirectURL: String? = null
}
