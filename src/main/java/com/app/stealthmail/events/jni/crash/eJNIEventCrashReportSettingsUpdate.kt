/*
 * Three mutable Boolean flags stay false until they are set, and the class passes 202 to
 * eJNIEvent.
 */
package com.app.stealthmail.events.jni.crash

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventCrashReportSettingsUpdate : eJNIEvent(202) {
    var enabled: Boolean = false
    var wifiOnly: Boolean = false
    var sendAutomatically: Boolean = false
}
