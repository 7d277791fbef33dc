/*
 * Immutable event built with code 2010 that pairs an operation id with an approve code string.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountAuthorizationApproveCodeSetup(val operationId: Int,
                                                      val approveCode: String) : eJNIEvent(2010)
