/*
 * Event with code 704 holding a sender id, a reason and a service reason.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderStateFailReason : eJNIEvent(704) {
    var senderId = -1
    var reason = 0
    var serviceReason = 0
}
