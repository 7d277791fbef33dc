/*
 * Carries body text for one loader id; body stays null until assigned.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailBodyExtracted : eJNIEvent(608) {
    var emailLoaderId : Int = -1
    var body : String? = null
}
