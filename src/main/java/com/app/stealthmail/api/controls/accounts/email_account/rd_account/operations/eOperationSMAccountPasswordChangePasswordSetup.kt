/*
 * Drives the new-password step of an account password change as a small state machine. Start moves
 * to PASSWORD_SET_WAIT, PasswordSetup sends the password to the core as a JNI event, and
 * OnStateUpdate translates the core's password-change states into this operation's eState. Every
 * transition goes through the private State setter, which logs it and broadcasts an
 * eSMAccountPasswordChangeSetupStateUpdate carrying id. The UI follows progress by listening for
 * SM_ACCOUNT_PASSWORD_CHANGE_SETUP_STATE_UPDATE and matching that id, which ties the outgoing JNI
 * event and the outgoing UI payloads to one request.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations

import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountPasswordChangeState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountPasswordChangeAuthChangeStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountPasswordChangeAuthSetResult
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.enums.eAntiBruteForceResult
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountPasswordChangeSetup
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

/**
 * id is sent with the password to the core and stamped on every UI payload, while emailAddress and
 * serviceId are used only in logging within this class.
 */
class eOperationSMAccountPasswordChangePasswordSetup(_owner: eOperationOwner, val emailAddress: String, val serviceId: String,
                                                     val id: Int) : eSubOperationSMAccountPasswordChangeState(_owner) {
    companion object {
        private const val TAG = "eOperationSMAccountPasswordChangeSetup"
    }

    // VARs
    private var state: eState = eState.OPEN


    // ******************************************************************************
    // PUBLIC
    // ******************************************************************************
    override fun Start(): Boolean {
        eLog.DEBUG(TAG, "[Start] emailAddress/$emailAddress, serviceId/$serviceId, id/$id")
        // Start makes no core call; it only announces that the operation now waits for the caller
        // to supply a password, and it always reports success.
        State(eState.PASSWORD_SET_WAIT)
        return true
    }

    override fun Stop() {
        eLog.DEBUG(TAG, "[Stop]")
        // FAIL is broadcast before the base class stop runs, so listeners receive a final FAIL
        // update for this id whenever the operation is stopped.
        State(eState.FAIL)
        super.Stop()
    }

    fun PasswordSetup(_password: String) {
        // A true result moves to PASSWORD_SET_PROCESSING at once and a false one ends in FAIL; the
        // actual outcome of setting the password arrives later through OnStateUpdate.
        if (eCore.EventSend(eJNIEventSMAccountPasswordChangeSetup(id, _password))) {
            State(eState.PASSWORD_SET_PROCESSING)
        }
        else {
            eLog.ERROR(TAG, "[PasswordSetup] failed")
            State(eState.FAIL)
        }
    }

    // ******************************************************************************
    // CALL BACKs
    // ******************************************************************************
    override fun OnStateUpdate(_state: eRDAccountPasswordChangeState, _statePrev: eRDAccountPasswordChangeState,
                               _changeResult: eSMAccountPasswordChangeAuthChangeStartResult,
                               _setResult: eSMAccountPasswordChangeAuthSetResult,
                               _antiBruteForceResult: eAntiBruteForceResult,
                               _nextTryAvailableDT: Long) {
        eLog.DEBUG(TAG, "[OnStateUpdate] _state/$_state, _statePrev/$_statePrev, _changeResult/$_changeResult, " +
                "_setResult/$_setResult, _antiBruteForceResult/$_antiBruteForceResult, _nextTryAvailableDT/$_nextTryAvailableDT")
        // Only three core states are acted on; any other state leaves this operation's state
        // unchanged and sends no UI event.
        when(_state) {
            eRDAccountPasswordChangeState.SET_NEW_PASSWORD -> {
                State(eState.PASSWORD_SET_PROCESSING)
            }

            // COMPLETE is set before OnComplete, so the COMPLETE update is broadcast ahead of
            // whatever the base class does on completion.
            eRDAccountPasswordChangeState.SUCCESS_SET -> {
                State(eState.COMPLETE)
                OnComplete()
            }

            eRDAccountPasswordChangeState.FAIL -> {
                // A failure is mapped only when the core was waiting for the new password;
                // failures reached from any other previous state are ignored here.
                when(_statePrev) {
                    eRDAccountPasswordChangeState.WAIT_NEW_PASSWORD -> {
                        // FAIL is published first and then replaced by a specific reason when
                        // _setResult names one, so listeners may receive two updates in a row,
                        // e.g. FAIL then PASSWORD_SET_FAIL_BY_TIMEOUT; any other set result leaves
                        // FAIL as the final state.
                        State(eState.FAIL)
                        when(_setResult) {
                            eSMAccountPasswordChangeAuthSetResult.FAIL_BY_TIMEOUT -> {
                                State(eState.PASSWORD_SET_FAIL_BY_TIMEOUT)
                            }

                            eSMAccountPasswordChangeAuthSetResult.FAIL_BY_SERVICE_TEMPORARY_INVALID -> {
                                State(eState.PASSWORD_SET_FAIL_BY_SERVICE_TEMPORARY_INVALID)
                            }

                            eSMAccountPasswordChangeAuthSetResult.FAIL_BY_NOT_ALLOWED -> {
                                State(eState.PASSWORD_SET_FAIL_BY_NOT_ALLOWED)
                            }

                            else -> {

                            }
                        }
                    }

                    else -> {}
                }
            }

            else -> {}
        }
    }


    // ******************************************************************************
    // PRIVATE
    // ******************************************************************************
    private fun State(_state: eState) {
        // The old value is logged before it is overwritten, and the payload reads the field after
        // assignment, so it carries the new state.
        eLog.WARNING(TAG, "[State] $state => $_state")
        state = _state
        eEventRouter.SendEvent(eEventType.SM_ACCOUNT_PASSWORD_CHANGE_SETUP_STATE_UPDATE, eSMAccountPasswordChangeSetupStateUpdate(id, state))
    }


    // ******************************************************************************
    // GETTERs/SETTEERs
    // ******************************************************************************
    fun State(): eState {
        return state
    }


    // ******************************************************************************
    // DATA CLASSEs
    // ******************************************************************************
    enum class eState {
        OPEN,
        STARTING,
        PASSWORD_SET_WAIT,
        PASSWORD_SET_PROCESSING,
        /**
         * The three PASSWORD_SET_FAIL_BY values are reached only from OnStateUpdate, each
         * immediately after FAIL.
         */
        PASSWORD_SET_FAIL_BY_TIMEOUT,
        PASSWORD_SET_FAIL_BY_SERVICE_TEMPORARY_INVALID,
        PASSWORD_SET_FAIL_BY_NOT_ALLOWED,
        COMPLETE,
        FAIL
    }
}
