/*
 * SMTP transport settings event with code 416. In place of the IMAP user name it carries an
 * anonymous flag, false by default.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventFromEmailAccountCreateTransportSettingsSMTP(
    var email: String? = null,
    var serverName: String? = null,
    var port: Int = 0,
    var useEncryption: Int = 0,
    var isAnonymous: Boolean = false
) : eJNIEvent(416)
