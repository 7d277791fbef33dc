/*
 * Carries only an email loader id, which stays -1 until assigned, and passes 615 to eJNIEvent.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAllEmbeddedAttachmentLoaded : eJNIEvent(615) {
    var emailLoaderId : Int = -1
}
