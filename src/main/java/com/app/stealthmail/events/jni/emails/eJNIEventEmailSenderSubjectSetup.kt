/*
 * Event with id 709 that sets a sender's subject text, which may be null.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderSubjectSetup(
    val senderId:Int,
    val subject:String?
) : eJNIEvent(id = 709)
