/*
 * Read-only single-link message, passing 602 to the eJNIEvent constructor.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailLinkCheck(val link: String) : eJNIEvent(602) {
}
