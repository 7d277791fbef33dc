/*
 * Result event with id 619, whose fields keep their defaults until something assigns them.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailLoaderRecallResult : eJNIEvent(id = 619)
{
    var emailLoaderId:Int = -1
    var recalledDT:Long = 0
    var result:Int = 0
}
