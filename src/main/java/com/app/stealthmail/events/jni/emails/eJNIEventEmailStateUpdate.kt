/*
 * State event with id 606; isRecalled starts false and recalledDT starts at 0 until assigned.
 */
package com.app.stealthmail.events.jni.emails

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailStateUpdate : eJNIEvent(id = 606)
{
    var emailLoaderId:Int = -1
    var state:Int = 0
    var isRecalled:Boolean = false
    var recalledDT:Long = 0
}
