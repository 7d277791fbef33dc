/*
 * Event with id 620 that reports a loader id and a recall time, both mutable.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailLoaderRecalled : eJNIEvent(id = 620)
{
    var emailLoaderId:Int = -1
    var recalledDT:Long = 0
}
