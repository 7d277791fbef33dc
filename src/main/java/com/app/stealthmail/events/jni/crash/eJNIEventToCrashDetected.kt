/*
 * Has no fields, so its only content is the constant 200 passed to eJNIEvent.
 */
package com.app.stealthmail.events.jni.crash

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventToCrashDetected :
    eJNIEvent(200) {
}
