/*
 * Event with id 707 that pairs a sender id with a list of address entries, kept as the same list
 * object that was passed in.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.emails.types.eJNIObjectEmailSenderAddressAdd

import java.util.ArrayList

class eJNIEventEmailSenderAddressAdd(
    val senderId:Int,
    val emailAddresses:ArrayList<eJNIObjectEmailSenderAddressAdd>
) : eJNIEvent(id = 707)
