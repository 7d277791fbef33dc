/*
 * Attachment record keyed by loader and attachment ids; displayName is lateinit, so reading it
 * before assignment throws.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAttachmentAdd : eJNIEvent(609) {
    var emailLoaderId : Int = -1
    var attachmentId : Int = -1
    lateinit var displayName : String
    var fileSize : Long = 0;
}
