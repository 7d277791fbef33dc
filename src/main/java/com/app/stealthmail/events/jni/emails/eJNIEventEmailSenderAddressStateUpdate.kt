/*
 * State event with id 705; failReason starts at 0, and senderId and state start at -1.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderAddressStateUpdate : eJNIEvent(id = 705)
{
    var senderId:Int = -1
    var state:Int = -1
    lateinit var emailAddress:String
    var failReason:Int = 0
}
