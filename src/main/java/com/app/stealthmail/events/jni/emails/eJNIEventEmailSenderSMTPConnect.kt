/*
 * Event with id 706 that carries a sender id and an account string.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderSMTPConnect(
    val senderId:Int,
    val emailAccount:String
) : eJNIEvent(id = 706)
