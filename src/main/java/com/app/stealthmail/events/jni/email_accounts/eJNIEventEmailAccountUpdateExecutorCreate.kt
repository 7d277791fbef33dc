/*
 * Event numbered 1100 that ties an executor id to one email address.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountUpdateExecutorCreate(
    val apiExecutorId  : Int,
    val emailAddress   : String
   ) : eJNIEvent(1100)
{
}
