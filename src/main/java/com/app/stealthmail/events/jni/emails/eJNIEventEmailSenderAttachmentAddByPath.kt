/*
 * Event with id 711 that describes a file attachment by name and path, with its size as a Long.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderAttachmentAddByPath (
    val senderId:Int,
    val attachmentId:Int,
    val name:String,
    val path:String,
    val size:Long
) : eJNIEvent(id = 711)
