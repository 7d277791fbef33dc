/*
 * Defines the base for the children of the authorization operation. A child is an eOperation tied
 * to an owner and reports its outcome through the owner callbacks. The parent sends it every
 * native authorization update after applying its own state mapping, so a child sees each update
 * only after the parent has reacted to it.
 */
package com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize

import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountApproveCodeCheckResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationChangeStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationCheckResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationEnterFailReason
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationPasswordSetResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationRestoreStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountServiceState
import com.app.stealthmail.api.enums.eAntiBruteForceResult
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner

/**
 * Subclasses must implement OnStateUpdate and take their owner through the single constructor.
 */
abstract class eSubOperationSMAccountAuthorize :
    eOperation {

    constructor(_owner: eOperationOwner) : super(_owner)

    /**
     * Receives the full native update unchanged, including states the parent ignores; it is called
     * even for the update that caused the parent to create this child.
     */
    abstract fun OnStateUpdate(

        _state: eRDAccountAuthorizationState,
        _statePrev: eRDAccountAuthorizationState,

        _serviceState: eSMAccountServiceState,
        _enterResult: eRDAccountAuthorizationEnterFailReason,

        _bruteForceResult: eAntiBruteForceResult,
        _approveCodeResult: eRDAccountApproveCodeCheckResult,

        _authSetResult: eRDAccountAuthorizationPasswordSetResult,
        _authCheckResult: eRDAccountAuthorizationCheckResult,

        _authChangeResult: eRDAccountAuthorizationChangeStartResult,
        _authRestoreResult: eRDAccountAuthorizationRestoreStartResult,

        _phoneNumberMaskForApproveCode: String?,
        _nextTryAvailableDateTime: Long,

        _versionRequired: String?,
        _versionRecommended: String?
    )

}
