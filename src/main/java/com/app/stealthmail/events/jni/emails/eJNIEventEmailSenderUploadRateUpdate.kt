/*
 * Event with code 717 holding a sender id and an upload rate as a float.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderUploadRateUpdate : eJNIEvent(717) {
    var senderId = -1
    var uploadRate = 0f
}
