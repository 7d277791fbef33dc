/*
 * Event numbered 413 that pairs an email with an integer reason starting at -1.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountSettingsUpdateFailReason : eJNIEvent
{
    constructor() : super(413)
    {
    }
    lateinit var email   : String
    var reason           : Int = -1
}
