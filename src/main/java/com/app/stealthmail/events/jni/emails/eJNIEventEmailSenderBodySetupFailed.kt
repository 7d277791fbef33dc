/*
 * Event with code 715 holding a sender id, -1 by default, and a reason.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderBodySetupFailed : eJNIEvent(715) {
    var senderId = -1
    var reason = 0
}
