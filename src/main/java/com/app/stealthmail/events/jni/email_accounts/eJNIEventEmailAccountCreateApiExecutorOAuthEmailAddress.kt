/*
 * operationId defaults to -1 and emailAddress to null, and both are set after construction; passes
 * 1007.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountCreateApiExecutorOAuthEmailAddress : eJNIEvent( 1007) {

    var operationId: Int = -1
    var emailAddress: String? = null
}
