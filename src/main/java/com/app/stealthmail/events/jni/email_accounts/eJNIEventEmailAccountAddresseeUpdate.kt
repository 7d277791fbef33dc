/*
 * Both strings are lateinit, so reading either one before it is assigned throws
 * UninitializedPropertyAccessException; passes 409.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountAddresseeUpdate : eJNIEvent(409) {
    lateinit var emailAccount: String
    lateinit var addressee: String
}
