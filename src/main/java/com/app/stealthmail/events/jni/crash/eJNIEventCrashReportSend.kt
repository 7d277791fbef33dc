/*
 * Carries one read-only, non-null filePath string and passes 201 to eJNIEvent.
 */
package com.app.stealthmail.events.jni.crash

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventCrashReportSend(
    val filePath: String
) : eJNIEvent(201) {

}
