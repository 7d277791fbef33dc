/*
 * Mutable event built with code 2304 and filled field by field; operationId starts at -1, the
 * strings at null and the numeric fields at 0, including the Long nextTryAvailableDT.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountPasswordChangeStateUpdate : eJNIEvent(2304) {
    var operationId = -1
    var emailAddress: String? = null
    var serviceName: String? = null
    var state = 0
    var statePrev = 0
    var nextTryAvailableDT: Long = 0
    var antiBruteForceResult = 0
    var setResult = 0
    var changeResult = 0
}
