/*
 * Wraps one read-only Boolean, on, fixed when constructed, and passes 100 to eJNIEvent.
 */
package com.app.stealthmail.events.jni.background

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventBackgroundUIHidden(
    val on: Boolean
) : eJNIEvent(
    100
) {

}
