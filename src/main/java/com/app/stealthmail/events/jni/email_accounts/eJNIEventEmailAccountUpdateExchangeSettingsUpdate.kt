/*
 * Event numbered 1104 whose executor id, server URL, user name and password are read-only, set
 * only through the constructor.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountUpdateExchangeSettingsUpdate(
    val apiExecutorId   : Int,
    val serverURL       : String?,
    val domainUserName  : String?,
    val password        : String
    ) : eJNIEvent(1104)
{
}
