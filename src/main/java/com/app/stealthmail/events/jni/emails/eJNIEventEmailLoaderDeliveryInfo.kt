/*
 * Mutable record for a loader and attachment: app type, status, dateTime, optional location and
 * device text, and a lateinit addressee that throws if read unset.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailLoaderDeliveryInfo : eJNIEvent(624) {
    var emailLoaderId : Int = -1
    var attachmentId : Int = -1
    var appType : Int = -1
    var status : Int = 0
    var dateTime : Long = 0
    lateinit var addressee : String
    var location : String? = null
    var deviceInfo : String? = null
}
