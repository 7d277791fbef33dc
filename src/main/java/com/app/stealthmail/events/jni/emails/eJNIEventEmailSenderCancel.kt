/*
 * Event with id 719 whose only payload is a sender id.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderCancel(
    val senderId:Int,
) : eJNIEvent(id = 719)
