/*
 * Request event with id 617 that carries only a loader id.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailLoaderRecallStart(
    val emailLoaderId: Int
) : eJNIEvent(id = 617)
