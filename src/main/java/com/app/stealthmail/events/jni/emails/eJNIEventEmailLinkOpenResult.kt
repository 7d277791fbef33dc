/*
 * Carries an int result for a loader id, which defaults to -1.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailLinkOpenResult : eJNIEvent(601) {
    var result : Int = 0
    var emailLoaderId : Int = -1
}
