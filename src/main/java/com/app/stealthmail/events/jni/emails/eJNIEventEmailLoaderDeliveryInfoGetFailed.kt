/*
 * Same fields as the attachment request error, an int result per loader and attachment id, but
 * passes 623.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailLoaderDeliveryInfoGetFailed : eJNIEvent(623) {
    var emailLoaderId : Int = -1
    var attachmentId : Int = -1
    var result : Int = 0
}
