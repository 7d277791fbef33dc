/*
 * Carries an int result for a loader id that defaults to -1.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailLoaderDeliveryInfoRequestError : eJNIEvent(621) {
    var emailLoaderId : Int = -1
    var result : Int = 0
}
