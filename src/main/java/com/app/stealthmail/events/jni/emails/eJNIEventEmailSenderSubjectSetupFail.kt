/*
 * Event with code 710 holding a sender id, -1 by default, and a reason.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderSubjectSetupFail : eJNIEvent(710) {
    var senderId = -1
    var reason = 0
}
