/*
 * Event built with code 2200 that names an email address and a service name.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountRemove(val emailAddress: String, val serviceName: String) : eJNIEvent(2200)
