/*
 * Mutable event with code 2009 whose fields are set after construction, one result field for each
 * kind of operation in the section comments. No field is lateinit, so an unset field never throws
 * but reads as its default. operationId starts at -1, every other number starts at 0, and every
 * string starts at null. A reader cannot tell a result that was never set from one that was set to
 * 0.
 */
package com.app.stealthmail.events.jni.rd_accounts

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventStealthMailAuthorizationStateUpdate : eJNIEvent(
    2009
) {
    var operationId: Int = -1
    var state: Int = 0
    var serviceState: Int = 0
    var serviceName: String? = null
    var emailAddress: String? = null

    // LOGIN //
    var enterResult: Int = 0

    // CHECK FOR BRUTFORCE //
    var antibrutforceResult: Int = 0

    // CHECK APPROVE CODE //
    var approveCodeResult: Int = 0

    // SET AUTHENTICATION //
    var authSetResult: Int = 0

    // CHECK AUTHENTICATION //
    var authCheckResult: Int = 0

    // CHANGE AUTHENTICATION //
    var authChangeResult: Int = 0

    // RESTORE AUTHENTICATION //
    var authRestoreResult: Int = 0

    // ADDITIONALLY //
    var phoneNumberMaskForApproveCode: String? = null
    var nextTryAvailableDateTime: Long = 0
    var versionRequired: String? = null
    var versionRecommended: String? = null

}
