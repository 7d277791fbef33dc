/*
 * Declares a type with no data of its own, which passes only the constant 101 to eJNIEvent.
 */
package com.app.stealthmail.events.jni.background

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventBackgroundModeActivated :
    eJNIEvent( 101 )
