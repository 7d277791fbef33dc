/*
 * Event with id 720 that carries a sender id, an email string and a phone number string.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderAddressPhoneSetup (
    val senderId:Int,
    val email:String,
    val phoneNumber:String
) : eJNIEvent(id = 720)
