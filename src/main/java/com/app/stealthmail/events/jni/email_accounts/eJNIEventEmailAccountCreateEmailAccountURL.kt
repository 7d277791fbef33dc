/*
 * Holds one mutable url that may be null, set either after construction or through the second
 * constructor.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountCreateEmailAccountURL : eJNIEvent {


    var url: String? = null

    constructor() : super(404) {}
    /**
     * Delegates through this(), so 404 is passed from one place before url is assigned.
     */
    constructor(_url: String?) : this() {
        url = _url
    }
}
