/*
 * Failure event with id 721; email is lateinit, so reading it before it is set throws.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailSenderAddressPhoneSetupStartFail : eJNIEvent(id = 721)
{
    var senderId:Int = -1
    var reason:Int = -1
    lateinit var email:String
}
