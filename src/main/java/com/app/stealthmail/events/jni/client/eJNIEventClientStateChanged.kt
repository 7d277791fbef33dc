/*
 * Event with code 300 that carries only a client state as an int, 0 until set.
 */
package com.app.stealthmail.events.jni.client

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventClientStateChanged : eJNIEvent(300) {
    var state = 0
}
