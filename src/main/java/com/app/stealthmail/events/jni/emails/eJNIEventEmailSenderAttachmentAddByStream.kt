/*
 * Event with id 712 that carries the attachment bytes in memory, with a name that may be null.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderAttachmentAddByStream (
    val senderId:Int,
    val attachmentId:Int,
    val name:String?,
    val stream:ByteArray
) : eJNIEvent(id = 712)
{
}
