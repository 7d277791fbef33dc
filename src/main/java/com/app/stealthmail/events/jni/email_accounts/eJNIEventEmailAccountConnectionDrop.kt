/*
 * Carries one non-null emailAccount string, fixed at construction, and passes 410.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountConnectionDrop(
    val emailAccount: String
) : eJNIEvent(410) {

}
