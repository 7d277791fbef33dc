/*
 * Mutable header data for one loader: nullable subject, an int restrictions value, a Long dateTime
 * and whether embedded content exists.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailHeaderExtracted : eJNIEvent(613) {
    var emailLoaderId : Int = -1
    var subject : String? = null
    var restrictions : Int = 0
    var dateTime : Long = 0
    var hasEmbedded : Boolean = false;
}
