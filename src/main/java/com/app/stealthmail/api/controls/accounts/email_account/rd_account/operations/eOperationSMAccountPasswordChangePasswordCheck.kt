/*
 * Tracks the current-password check step of a password change, mapping native change states into
 * finer states that are broadcast as check state updates. Start only reports success, and the
 * state leaves OPEN when the parent forwards native updates to OnStateUpdate. PasswordCheck sends
 * the entered password to native code. The reply comes back as CHECKING_CURRENT_PASSWORD, a return
 * to WAIT_CURRENT_PASSWORD on a rejected try, WAIT_NEW_PASSWORD on success, or FAIL. Reaching
 * WAIT_NEW_PASSWORD completes the step for its owner.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations

import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountPasswordChangeState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountPasswordChangeAuthChangeStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountPasswordChangeAuthSetResult
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.enums.eAntiBruteForceResult
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountPasswordChangeCheck
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

class eOperationSMAccountPasswordChangePasswordCheck(
        _owner: eOperationOwner,
        val emailAddress: String,
        val serviceId: String,
        val id: Int
) : eSubOperationSMAccountPasswordChangeState(_owner) {
    /**
     * States as listeners see them; only the WAIT_NEW_PASSWORD path calls OnComplete.
     */
    enum class eState {
        OPEN,
        STARTING,
        PASSWORD_CURRENT_WAIT,
        PASSWORD_CURRENT_CHECK_PROCESSING,
        PASSWORD_CURRENT_CHECK_FAIL_TRY,
        PASSWORD_CURRENT_CHECK_FAIL_BRUTE_FORCE,
        PASSWORD_CURRENT_CHECK_FAIL_SERVICE_TEMPORARY_UNAVAILABLE,
        PASSWORD_CURRENT_CHECK_FAIL_BY_USER,
        COMPLETE,
        FAIL
    }
    companion object {
        private const val TAG = "eOperationSMAccountPasswordChangeCheck"
    }

    private var state: eState = eState.OPEN
    fun State(): eState { return state }
    /**
     * Wait time reported with the last failed try; a value above 0 marks a brute-force lockout,
     * and 0 marks a plain wrong try.
     */
    private var nextTryAvailableDT: Long = 0

    override fun Start(): Boolean {
        eLog.DEBUG(TAG, "[Start] emailAddress/$emailAddress, serviceId/$serviceId, id/$id")
        // Always returns true, so the parent's StartSubOperation never fails this step; the state
        // waits for the first forwarded update.
        return true
    }

    override fun Stop() {
        eLog.DEBUG(TAG, "[Stop]")
        // A stopped check reports FAIL unless it has already completed.
        if (state != eState.COMPLETE) State(eState.FAIL)
        super.Stop()
    }

    fun PasswordCheck(_password: String) {
        // PROCESSING means the password was sent, not that it was verified; the result arrives
        // later through OnStateUpdate.
        if (eCore.EventSend(eJNIEventSMAccountPasswordChangeCheck(this.id, _password))) {
            State(eState.PASSWORD_CURRENT_CHECK_PROCESSING)
        } else {
            eLog.ERROR(TAG, "[PasswordCheck] failed")
            State(eState.FAIL)
        }
    }

    override fun OnStateUpdate(
        _state: eRDAccountPasswordChangeState,
        _statePrev: eRDAccountPasswordChangeState,
        _changeResult: eSMAccountPasswordChangeAuthChangeStartResult,
        _setResult: eSMAccountPasswordChangeAuthSetResult,
        _antiBruteForceResult: eAntiBruteForceResult,
        _nextTryAvailableDT: Long
    ) {
        eLog.DEBUG(TAG, "[OnStateUpdate] _state/$_state, _statePrev/$_statePrev, _changeResult/$_changeResult, _setResult/$_setResult, _antiBruteForceResult/$_antiBruteForceResult, _nextTryAvailableDT/$_nextTryAvailableDT")
        when (_state) {
            eRDAccountPasswordChangeState.CHECKING_CURRENT_PASSWORD -> State(eState.PASSWORD_CURRENT_CHECK_PROCESSING)
            eRDAccountPasswordChangeState.WAIT_CURRENT_PASSWORD -> {
                when (_statePrev) {
                    // A return to WAIT_CURRENT_PASSWORD straight from CHECKING_CURRENT_PASSWORD
                    // means the try was rejected; for example, _nextTryAvailableDT 0 gives
                    // FAIL_TRY, and any positive value gives FAIL_BRUTE_FORCE.
                    eRDAccountPasswordChangeState.CHECKING_CURRENT_PASSWORD -> {
                        this.nextTryAvailableDT = _nextTryAvailableDT
                        State(if (_nextTryAvailableDT > 0) eState.PASSWORD_CURRENT_CHECK_FAIL_BRUTE_FORCE else eState.PASSWORD_CURRENT_CHECK_FAIL_TRY)
                    }
                    else -> {
                        // Any other way into WAIT_CURRENT_PASSWORD, such as the first update the
                        // parent forwards, means the password is awaited.
                        State(eState.PASSWORD_CURRENT_WAIT)
                    }
                }
            }
            eRDAccountPasswordChangeState.WAIT_NEW_PASSWORD -> {
                // Moving on to WAIT_NEW_PASSWORD means the check passed. COMPLETE is set here
                // before the base completion.
                State(eState.COMPLETE)
                OnComplete()
            }
            eRDAccountPasswordChangeState.FAIL -> {
                when (_statePrev) {
                    eRDAccountPasswordChangeState.CHECKING_CURRENT_PASSWORD -> {
                        // FAIL is broadcast first, then replaced by a specific reason when the
                        // change result names one, so listeners may get two updates; other results
                        // stay at FAIL.
                        State(eState.FAIL)
                        when (_changeResult) {
                            eSMAccountPasswordChangeAuthChangeStartResult.FAIL_BY_SERVICE_TEMPORARY_INVALID -> State(eState.PASSWORD_CURRENT_CHECK_FAIL_SERVICE_TEMPORARY_UNAVAILABLE)
                            eSMAccountPasswordChangeAuthChangeStartResult.FAIL_BY_BRUTE_FORCE_CHECK -> {
                                this.nextTryAvailableDT = _nextTryAvailableDT
                                State(if (_nextTryAvailableDT > 0) eState.PASSWORD_CURRENT_CHECK_FAIL_BRUTE_FORCE else eState.PASSWORD_CURRENT_CHECK_FAIL_TRY)
                            }
                            eSMAccountPasswordChangeAuthChangeStartResult.FAIL_BY_USER -> {
                                // A failure by the user is shown as a retryable wrong try.
                                State(eState.PASSWORD_CURRENT_CHECK_FAIL_TRY)
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    /**
     * Unlike the parent's State, a change here has no side effect beyond the broadcast.
     */
    private fun State(_state: eState) {
        eLog.WARNING(TAG, "[State] ${this.state} => $_state")
        this.state = _state
        eEventRouter.SendEvent(eEventType.SM_ACCOUNT_PASSWORD_CHANGE_CHECK_STATE_UPDATE, eSMAccountPasswordChangeCheckStateUpdate(id, state))
    }
}
