/*
 * Immutable holder for one raw email string, fixed at construction.
 */
package com.app.stealthmail.events.jni.emails.types

class eJNIObjectEmailLoaderAddress(
    val emailRaw: String
)
