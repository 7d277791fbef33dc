/*
 * IMAP transport settings event with code 415. Each constructor field is optional: strings default
 * to null and numbers to 0.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventFromEmailAccountCreateTransportSettingsIMAP(
    var email: String? = null,
    var serverName: String? = null,
    var port: Int = 0,
    var useEncryption: Int = 0,
    var userName: String? = null
) : eJNIEvent(415)
