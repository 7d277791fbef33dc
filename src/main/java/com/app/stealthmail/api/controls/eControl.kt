/*
 * Interface for controls, with a no-op Init and JNI events unhandled by default.
 */
package com.app.stealthmail.api.controls

import com.app.stealthmail.events.jni.eJNIEvent

interface eControl
{
    fun Init() {}

    public fun OnHandleJNIEvent(_event: eJNIEvent): Boolean
    {
        return false
    }
}
