/*
 * Carries an int result for one loader and attachment id pair; both ids default to -1.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailLoaderDeliveryInfoAttachmentRequestError : eJNIEvent(622) {
    var emailLoaderId : Int = -1
    var attachmentId : Int = -1
    var result : Int = 0
}
