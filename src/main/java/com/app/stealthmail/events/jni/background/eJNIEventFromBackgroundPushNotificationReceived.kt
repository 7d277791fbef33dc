/*
 * Holds state and expirationDate as read-only values, while blockDate can still change after
 * construction; passes 102 to eJNIEvent.
 */
package com.app.stealthmail.events.jni.background

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventFromBackgroundPushNotificationReceived(
    val state: Int,
    val expirationDate: Long,
    var blockDate: Long
) : eJNIEvent(
    102
) {

}
