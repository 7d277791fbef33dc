/*
 * Mutable update for one attachment, pairing its loader and attachment ids with a float rate and
 * an int state.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAttachmentStateUpdate : eJNIEvent(611) {
    var emailLoaderId : Int = -1
    var attachmentId : Int = -1
    var attachmentDownloadRate : Float = 0f
    var attachmentState : Int = 0
}
