/*
 * Upload state event with code 722 for one attachment of one sender. Both ids stay -1 until
 * filled.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderAttachStateUpdate : eJNIEvent(722) {
    var senderId = -1
    var attachId = -1
    var state = 0
    var failReason = 0
    var uploadRate = 0f
}
