/*
 * Event with id 702 whose only payload is the sender id.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderDestroy(
    val senderId:Int
) : eJNIEvent(id = 702)
