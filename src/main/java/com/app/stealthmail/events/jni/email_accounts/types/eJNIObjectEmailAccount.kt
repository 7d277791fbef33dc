/*
 * Holds one email account's settings as plain mutable fields, with separate IMAP and SMTP server,
 * port, encryption and state values; every field stays null, 0, -1 or false until assigned.
 */
package com.app.stealthmail.events.jni.email_accounts.types

class eJNIObjectEmailAccount {
    var name : String? = null
    /**
     * Stays -1 until assigned, unlike the 0 defaults of the ports and states.
     */
    var accountType : Int = -1
    var ewsUrl : String? = null
    var email : String? = null
    var password : String?  = null
    var imapServer : String? = null
    var imapPort : Int = 0
    var imapUseEncryption : Int = -1
    var smtpIsAnonymous : Boolean = false
    var smtpServer : String? = null
    var smtpPort : Int = 0
    var smtpUseEncryption : Int = -1
    var isValid : Boolean = false
    var domain : String? = null
    var imapState : Int = 0
    var smtpState : Int = 0
    var imapUserName : String? = null
}
