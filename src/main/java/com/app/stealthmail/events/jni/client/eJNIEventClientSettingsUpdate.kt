/*
 * Carries useBio and dropAuthTimeout as mutable fields. Both constructors pass 301 to eJNIEvent,
 * so the two forms share one number, and the no-argument form starts at false and 0.
 */
package com.app.stealthmail.events.jni.client

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventClientSettingsUpdate : eJNIEvent {

    var useBio: Boolean
    var dropAuthTimeout: Int

    constructor() : super( 301) {
        useBio = false
        dropAuthTimeout = 0
    }

    constructor(_useBio: Boolean, _dropAuthTimeout: Int) : super( 301) {
        useBio = _useBio
        dropAuthTimeout = _dropAuthTimeout
    }

}
