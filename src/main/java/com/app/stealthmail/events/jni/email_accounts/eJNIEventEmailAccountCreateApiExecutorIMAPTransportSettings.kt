/*
 * Every field is mutable and has a default: operationId starts at -1, serverName at null, the
 * other numbers at 0 and isIMAP at false; passes 1004.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountCreateApiExecutorIMAPTransportSettings : eJNIEvent( 1004) {

    var encryptionType: Int = 0
    var isIMAP: Boolean = false
    var serverName: String? = null
    var serverPort: Int = 0
    var operationId: Int = -1
}
