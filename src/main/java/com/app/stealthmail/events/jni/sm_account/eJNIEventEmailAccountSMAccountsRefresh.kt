/*
 * Event carrying one email address, built with the fixed code 3100 passed to eJNIEvent.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventEmailAccountSMAccountsRefresh(val emailAddress: String) : eJNIEvent(3100)
