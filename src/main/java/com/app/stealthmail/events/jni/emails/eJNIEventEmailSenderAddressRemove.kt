/*
 * Event with id 723 that names a sender id, an email string and an integer type.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderAddressRemove (
    val senderId:Int,
    val email:String,
    val type:Int
) : eJNIEvent(id = 723)
