/*
 * Event with id 714 that sets a sender's body text, which may be null.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderBodySetup(
    val senderId:Int,
    val body:String?
) : eJNIEvent(id = 714)
