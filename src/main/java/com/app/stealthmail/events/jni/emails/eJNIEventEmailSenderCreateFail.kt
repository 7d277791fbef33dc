/*
 * Event with code 701 holding a sender id, -1 by default, and a reason.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderCreateFail : eJNIEvent(701) {
    var senderId = -1
    var reason = 0
}
