/*
 * Read-only pair of loader id and email address, both fixed at construction.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailLoaderIMAPConnect(val emailLoaderId: Int,
                                      val emailAddress: String) : eJNIEvent(604) {
}
