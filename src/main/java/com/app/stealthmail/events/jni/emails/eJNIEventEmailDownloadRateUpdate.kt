/*
 * Carries a float rate for one loader id, starting at 0 until assigned.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailDownloadRateUpdate : eJNIEvent(607) {
    var emailLoaderId : Int = -1
    var rate : Float = 0f
}
