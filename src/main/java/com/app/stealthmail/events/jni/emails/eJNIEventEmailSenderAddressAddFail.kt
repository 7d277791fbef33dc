/*
 * Failure event with id 708; reading emailAddress before it is set throws
 * UninitializedPropertyAccessException.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderAddressAddFail : eJNIEvent(id = 708)
{
    var senderId:Int = -1
    var reason:Int = -1
    lateinit var emailAddress:String
}
