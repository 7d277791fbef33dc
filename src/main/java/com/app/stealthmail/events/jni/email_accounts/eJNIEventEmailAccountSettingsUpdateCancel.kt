/*
 * Event numbered 414 that carries only one email address.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountSettingsUpdateCancel(
    var emailAddress: String
) : eJNIEvent(414)
{
}
