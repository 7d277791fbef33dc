/*
 * Event numbered 1103 with read-only constructor fields: an executor id, an optional user name and
 * password, an SMTP anonymity flag, and the server name, port and encryption code for both IMAP
 * and SMTP.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountUpdateIMAPSettingsUpdate(
    val apiExecutorId   : Int,
    val imapDomainUserName  : String?,
    val password        : String?,
    val smtpAnonymous   : Boolean,
    val imapServerName  : String,
    val imapServerPort  : Int,
    val imapServerEncryption  : Int,
    val smtpServerName  : String,
    val smtpServerPort  : Int,
    val smtpServerEncryption  : Int
    ) : eJNIEvent(1103)
{
}
