/*
 * Holds the IMAP, SMTP and EWS settings for one email address in an eJNIEvent numbered 411. Fields
 * are either filled by the full constructor or assigned one by one after the empty one.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountSettingsUpdate : eJNIEvent
{
    // Leaves every field at its default. Assign email before reading it, or Kotlin throws
    // UninitializedPropertyAccessException.
    constructor() : super(411) {}
    // Delegates to the empty constructor, so 411 is passed first, then all twelve arguments are
    // copied into the matching fields.
    constructor(
        _email: String,
        _password: String,
        _imapServer: String?,
        _imapPort: Int,
        _imapUseEncryption: Int,
        _imapUserName: String?,
        _smtpServer: String?,
        _smtpPort: Int,
        _smtpUseEncryption: Int,
        _smtpIsAnonymous: Boolean,
        _ewsURL: String?,
        _ewsDomain: String?) : this()
    {
        email = _email
        password = _password
        imapServer = _imapServer
        imapPort = _imapPort
        imapUseEncryption = _imapUseEncryption
        imapUserName = _imapUserName
        smtpServer = _smtpServer
        smtpPort = _smtpPort
        smtpUseEncryption = _smtpUseEncryption
        smtpIsAnonymous = _smtpIsAnonymous
        ewsURL = _ewsURL
        ewsDomain = _ewsDomain
    }

    lateinit var email                  : String
    // This field is nullable, although the full constructor takes a non-null password; only the
    // empty constructor leaves it null.
    var password                        : String? = null
    var imapServer                      : String? = null
    var imapPort                        : Int = 0
    var imapUseEncryption               : Int = 0
    var imapUserName                    : String? = null
    var smtpServer                      : String? = null
    var smtpPort                        : Int = 0
    var smtpUseEncryption               : Int = 0
    var smtpIsAnonymous                 : Boolean = false
    var ewsURL                          : String? = null
    var ewsDomain                       : String? = null
}
