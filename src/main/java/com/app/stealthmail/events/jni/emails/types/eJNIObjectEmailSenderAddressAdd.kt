/*
 * Immutable pair of an email address and an integer address type.
 */
package com.app.stealthmail.events.jni.emails.types

class eJNIObjectEmailSenderAddressAdd(
    val emailAddress: String,
    val addressType: Int
)
