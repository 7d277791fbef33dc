/*
 * Holds one address and display name for a loader's header section; both strings are lateinit and
 * throw if read unset.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailHeaderAddressAdd : eJNIEvent(614) {
    var emailLoaderId : Int = -1
    var headerSection : Int = 0;
    lateinit var address : String
    lateinit var addressName : String;
}
