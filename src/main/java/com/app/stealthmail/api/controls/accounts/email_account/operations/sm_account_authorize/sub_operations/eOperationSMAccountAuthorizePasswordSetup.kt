/*
 * Drives the password setup step of account authorization. It sends the password to the core over
 * JNI, then follows the authorization state updates passed in from the base class and maps them to
 * its own eState. Every eState change goes through State(). State() stores the new value and
 * publishes an SM_ACCOUNT_AUTHORIZATION_PASSWORD_SETUP_STATE_UPDATE event carrying id, address,
 * service name and the new state. For COMPLETE it then calls OnComplete, and for FAIL it calls
 * OnFail. A usual path is PasswordSetup, then updates that move the state to processing or to a
 * failure state; Restart sends a stop request and calls OnComplete.
 */
package com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations

import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.eSubOperationSMAccountAuthorize
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountApproveCodeCheckResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationChangeStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationCheckResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationEnterFailReason
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationPasswordSetResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationRestoreStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountServiceState
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.enums.eAntiBruteForceResult
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationPasswordSetup
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationStop
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

/**
 * The owner goes straight to the base sub-operation; id goes into every JNI request and UI payload
 * and tags each log line.
 */
class eOperationSMAccountAuthorizePasswordSetup(_owner: eOperationOwner, id: Int, emailAddress: String, serviceName: String) : eSubOperationSMAccountAuthorize(_owner) {

    //****************************************************************************//
    //* LOCAL DATA
    //****************************************************************************//
    val id: Int
    val emailAddress: String
    /**
     * Mutable because Restart may replace it; a new name appears in every payload published after
     * that.
     */
    var serviceName: String

    /**
     * Starts at OPEN and is changed only through State(), so every change is also published.
     */
    private var state: eState
    /**
     * Zero until the first state update; after that it always holds the value from the latest
     * update, even when that update's state is ignored.
     */
    private var nextTryAvailableDateTime: Long
    /**
     * Stays SUCCESS until an ENTER_FAIL arrives whose previous state is neither WAIT_AUTH_SET nor
     * START_AUTH_SET; then it holds that update's reason.
     */
    private var enterFailResult: eRDAccountAuthorizationEnterFailReason

    //****************************************************************************//
    //* Constructor
    //****************************************************************************//
    init {
        this.id = id
        this.emailAddress = emailAddress
        this.serviceName = serviceName

        this.state = eState.OPEN
        this.enterFailResult = eRDAccountAuthorizationEnterFailReason.SUCCESS
        this.nextTryAvailableDateTime = 0
    }

    //****************************************************************************//
    //* PUBLIC methods
    //****************************************************************************//
    fun PasswordSetup(_password: String) {
        eLog.DEBUG(TAG, "[PasswordSetup][$id]")

        //..Send JNI Request
        if (eCore.EventSend(eJNIEventSMAccountAuthorizationPasswordSetup(id, _password))) {
            // A true result from EventSend moves to processing at once; the outcome of the setup
            // itself arrives later through OnStateUpdate.
            this.State(eState.PASSWORD_SETUP_PROCESSING)
        } else {
            // A false result goes to FAIL, which makes State() also call OnFail.
            this.State(eState.FAIL)
        }
    }

    fun Restart(_serviceName: String? = null) {
        eLog.DEBUG(TAG, "[Restart][$id] _serviceName/$_serviceName")
        // Null keeps the current service name, so Restart() with no argument reuses it.
        if (_serviceName != null)
            this.serviceName = _serviceName

        //..Send JNI Request
        if (eCore.EventSend(eJNIEventSMAccountAuthorizationStop(id))) {
            // State() calls OnComplete only for COMPLETE, so after RESTARTING is published
            // OnComplete is called here explicitly.
            this.State(eState.RESTARTING)
            this.OnComplete()
        } else {
            eLog.DEBUG(TAG, "[Restart][$id] failed")
            // If the stop request is not sent, a service name passed in above stays replaced; FAIL
            // then runs OnFail through State().
            this.State(eState.FAIL)
        }
    }

    //****************************************************************************//
    //* UPDATES
    //****************************************************************************//
    override fun OnStateUpdate(_state: eRDAccountAuthorizationState,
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
                               _versionRecommended: String?) {
        // Stored before the when, so NextTryAvailableDateTime() reflects the latest update even
        // for states that are ignored below.
        this.nextTryAvailableDateTime = _nextTryAvailableDateTime
        when (_state) {
            eRDAccountAuthorizationState.WAIT_AUTH_SET -> {
                eLog.DEBUG(TAG, "[OnSMAccountAuthorizationStateUpdate][$id] state/$state")
                // A step back from START_AUTH_SET to WAIT_AUTH_SET is treated as a setup error;
                // the set result picks the failure state, and a result not listed there leaves the
                // state as it is.
                if (_statePrev == eRDAccountAuthorizationState.START_AUTH_SET) {
                    this.OnPasswordSetupError(_authSetResult)
                } else if (_statePrev == eRDAccountAuthorizationState.START_AUTH_CHECK) {
                    // After a password check only this result changes the state; a previous state
                    // of START_AUTH_CHECK with any other check result leaves it untouched.
                    if (_authCheckResult == eRDAccountAuthorizationCheckResult.SUCCESS_WITH_AUTH_OBSOLETE) {
                        this.State(eState.PASSWORD_CHECK_PROCESSING_SUCCESS_AND_OBSOLETE)
                    }
                }
            }
            eRDAccountAuthorizationState.START_AUTH_SET -> {
                // Mirrors the core entering the set step; if PasswordSetup already moved here,
                // State() runs again and publishes the same state a second time.
                this.State(eState.PASSWORD_SETUP_PROCESSING)
            }
            eRDAccountAuthorizationState.ENTER_FAIL -> {
                // An enter failure during the set step is judged by the set result; from any other
                // previous state it becomes FAIL_ENTER, with its reason kept in enterFailResult.
                when (_statePrev) {
                    eRDAccountAuthorizationState.WAIT_AUTH_SET,
                    eRDAccountAuthorizationState.START_AUTH_SET -> {
                        this.OnPasswordSetupError(_authSetResult)
                    }
                    else -> {
                        enterFailResult = _enterResult
                        this.State(eState.FAIL_ENTER)
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * Maps the three listed set failures to their matching eState; any other result leaves the
     * state unchanged and publishes no event.
     */
    private fun OnPasswordSetupError(_authSetResult: eRDAccountAuthorizationPasswordSetResult) {
        //..Отработка ошибок
        when (_authSetResult) {
            //..1. Превышено время жизни операции
            //.. ====> set eState = PASSWORD_SETUP_PROCESSING_FAIL_BY_TIMEOUT
            eRDAccountAuthorizationPasswordSetResult.FAIL_BY_TIMEOUT -> {
                this.State(eState.PASSWORD_SETUP_PROCESSING_FAIL_BY_TIMEOUT)
            }
            //..2. Временная недоступность сервиса
            //. ====> set eState = PASSWORD_SETUP_PROCESSING_FAIL_BY_SERVICE_TEMPORARY_INVALID
            eRDAccountAuthorizationPasswordSetResult.FAIL_BY_SERVICE_TEMPORARY_INVALID -> {
                this.State(eState.PASSWORD_SETUP_PROCESSING_FAIL_BY_SERVICE_TEMPORARY_INVALID)
            }
            //..3. Текущий статус запрос на изменение пароля запрещен.
            //.. ====> set eState = PASSWORD_SETUP_PROCESSING_FAIL_BY_NOT_ALLOWED
            eRDAccountAuthorizationPasswordSetResult.FAIL_BY_NOT_ALLOWED -> {
                this.State(eState.PASSWORD_SETUP_PROCESSING_FAIL_BY_NOT_ALLOWED)
            }
            else -> {

            }
        }
    }

    //****************************************************************************//
    //* OTHER
    //****************************************************************************//
    private fun State(_state: eState) {
        eLog.WARNING(TAG, "[State][$id] $state => $_state")

        // Assigned before the payload is built, so the event carries the new state rather than the
        // old one.
        state = _state
        eEventRouter.SendEvent(
                eEventType.SM_ACCOUNT_AUTHORIZATION_PASSWORD_SETUP_STATE_UPDATE,
                eSMAccountAuthorizationPasswordSetupStateUpdate(id, emailAddress, serviceName, state)
        )
        // The UI event is sent first; only after that does COMPLETE run OnComplete or FAIL run
        // OnFail.
        when (_state) {
            eState.COMPLETE -> {
                this.OnComplete()
            }
            eState.FAIL -> {
                this.OnFail()
            }
            else -> {

            }
        }
    }

    //****************************************************************************//
    //* GETTER
    //****************************************************************************//
    fun State() = state
    fun NextTryAvailableDateTime() = nextTryAvailableDateTime

    //****************************************************************************//
    //* COMPANION
    //****************************************************************************//
    companion object {
        private const val TAG = "eOperationSMAccountAuthorizePasswordSetup"
    }

    //****************************************************************************//
    //* OTHER DATA
    //****************************************************************************//
    enum class eState {
        /**
         * In State() only COMPLETE and FAIL trigger extra calls; every other value is just stored
         * and published.
         */
        OPEN,
        PASSWORD_SETUP_PROCESSING,
        PASSWORD_SETUP_PROCESSING_FAIL_BY_TIMEOUT,
        PASSWORD_SETUP_PROCESSING_FAIL_BY_SERVICE_TEMPORARY_INVALID,
        PASSWORD_SETUP_PROCESSING_FAIL_BY_NOT_ALLOWED,
        PASSWORD_CHECK_PROCESSING_SUCCESS_AND_OBSOLETE,
        PASSWORD_RESTORE_PASSWORD_SET_PROCESSING,
        COMPLETE,
        FAIL,
        FAIL_CONNECT,
        FAIL_ENTER,
        RESTARTING
    }
}
