/*
 * Mutable event built with code 2009 whose fields are filled one by one after construction;
 * operationId starts at -1, the strings at null and the numbers at 0.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountAuthorizationStateUpdate : eJNIEvent(2009) {
    var operationId = -1
    var emailAddress: String? = null
    var state = 0
    var statePrev = 0
    /**
     * Declared as Long, unlike the Int result fields, and stays 0 until assigned.
     */
    var nextTryAvailableDateTime: Long = 0
    var versionRequired: String? = null
    var versionRecommended: String? = null
    var serviceState = 0
    var phoneNumberMaskForApproveCode: String? = null
    var enterResult = 0
    var antibrutforceResult = 0
    var approveCodeResult = 0
    var authSetResult = 0
    var authCheckResult = 0
    var authRestoreResult = 0
    var authChangeResult = 0
}
