/*
 * Event numbered 412 that pairs an email with an integer state starting at -1.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountSettingsUpdateStateChange : eJNIEvent
{
    constructor() : super(412)
    {
    }
    lateinit var email   : String
    var state            : Int = -1
}
