/*
 * Event with code 718 holding a sender id, -1 by default, and a reason.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderSendFail : eJNIEvent(718) {
    var senderId = -1
    var reason = 0
}
