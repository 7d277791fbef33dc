/*
 * Read-only message pairing a loader id and email address with a link.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailLinkOpen(
    val emailLoaderId: Int,
    val emailAddress: String,
    val link: String
) : eJNIEvent(600) {
}
