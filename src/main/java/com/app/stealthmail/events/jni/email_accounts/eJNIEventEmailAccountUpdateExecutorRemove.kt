/*
 * Event numbered 1101 that carries only an executor id.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountUpdateExecutorRemove(
    val apiExecutorId  : Int
) : eJNIEvent(1101)
{
}
