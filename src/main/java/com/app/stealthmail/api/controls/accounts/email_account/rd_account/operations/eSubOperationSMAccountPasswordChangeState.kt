/*
 * Abstract base for password-change steps that react to the core's password-change state.
 * Subclasses implement OnStateUpdate, which receives the new and previous core states together, so
 * a step can tell, for example, a failure while waiting for a new password apart from other
 * failures. The change-start result, the set result, the anti-brute-force result and the next
 * allowed try time arrive in the same call, and each subclass reads whichever of them apply to its
 * step.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations

import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountPasswordChangeState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountPasswordChangeAuthChangeStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountPasswordChangeAuthSetResult
import com.app.stealthmail.api.enums.eAntiBruteForceResult
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner

abstract class eSubOperationSMAccountPasswordChangeState(_owner: eOperationOwner) : eOperation(_owner) {
    companion object {
        private const val TAG = "eSubOperationSMAccountPasswordChangeState"
    }

    // ******************************************************************************
    // CALL BACKs
    // ******************************************************************************
    abstract fun OnStateUpdate(_state: eRDAccountPasswordChangeState,
                               _statePrev: eRDAccountPasswordChangeState,
                               _changeResult: eSMAccountPasswordChangeAuthChangeStartResult,
                               _setResult: eSMAccountPasswordChangeAuthSetResult,
                               _antiBruteForceResult: eAntiBruteForceResult,
                               _nextTryAvailableDT: Long)

}
