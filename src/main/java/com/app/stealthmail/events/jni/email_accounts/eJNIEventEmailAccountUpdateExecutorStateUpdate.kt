/*
 * Event numbered 1102 whose mutable fields are assigned after construction. apiExecutorId starts
 * at -1 and the state and reason codes start at 0.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountUpdateExecutorStateUpdate : eJNIEvent
{
    constructor() : super(1102)
    {
    }

    var apiExecutorId           : Int = -1
    var state                   : Int = 0
    var failReason              : Int = 0
    var failReasonSender        : Int = 0
    var failReasonReceiver      : Int = 0
}
