/*
 * Three mutable Int fields, error and the two states, all start at 0; passes 401.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountCreateStateUpdate : eJNIEvent(401) {

    var error: Int = 0
    var stateCurrent: Int = 0
    var statePrev: Int = 0

}
