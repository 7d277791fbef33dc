/*
 * Event with id 716 that carries a sender id, an integer restrictions value and a Long recall
 * timestamp.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderSend (
    val senderId:Int,
    val restrictions:Int,
    val recallTimestamp:Long,
) : eJNIEvent(id = 716)
