/*
 * email is lateinit, so reading it before it is assigned throws; passes 407.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountRemoved : eJNIEvent(407) {

    lateinit var email: String
}
