/*
 * Fields are filled after construction: reading email before it is assigned throws, while state
 * and failReason start at 0 and isIMAP at false; passes 408.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountConnectionStateUpdate :
    eJNIEvent( 408 ) {

    lateinit var email: String
    var state: Int = 0
    var failReason: Int = 0
    var isIMAP: Boolean = false
}
