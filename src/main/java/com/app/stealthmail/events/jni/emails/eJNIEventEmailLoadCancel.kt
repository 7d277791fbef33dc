/*
 * Read-only single-link message passed to eJNIEvent with 612.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailLoadCancel(val link: String) : eJNIEvent(612) {
}
