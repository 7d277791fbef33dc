/*
 * Holds a link, an int result and a list of loader addresses that starts empty rather than null.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.emails.types.eJNIObjectEmailLoaderAddress

import java.util.ArrayList

class eJNIEventEmailLinkCheckResult : eJNIEvent(603) {
    var link: String? = null
    var emails: ArrayList<eJNIObjectEmailLoaderAddress> = ArrayList()
    var result: Int = 0
}
