/*
 * Event with id 700 that supplies an account string, a service name and a sender id.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderCreate(
    val emailAccount:String,
    val serviceName:String,
    val senderId:Int
) : eJNIEvent(id = 700)
