/*
 * Failure event with id 713 for one attachment; all three integers start at -1 until assigned.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderAttachmentAddFail : eJNIEvent(id = 713)
{
    var senderId:Int = -1
    var attachmentId:Int = -1
    var reason:Int = -1
}
