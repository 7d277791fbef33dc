/*
 * Event with id 618 that holds a loader id and an integer result, both mutable.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailLoaderRecallStartResult : eJNIEvent(id = 618)
{
    var emailLoaderId:Int = -1
    var result: Int = 0
}
