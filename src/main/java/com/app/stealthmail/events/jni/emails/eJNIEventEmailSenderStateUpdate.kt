/*
 * Event with code 703 holding a sender id, -1 by default, and a state.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderStateUpdate : eJNIEvent(703) {
    var senderId = -1
    var state = 0
}
