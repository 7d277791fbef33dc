/*
 * Runs a password change for one mail account and service by sending native events and tracking
 * progress in its own state machine. Start passes the account-state event type to the base start,
 * which OnEvent later handles, then sends the native start event. Native progress arrives through
 * OnStateUpdate, which moves STARTING to START_PASSWORD_CHECK and forwards every update to the
 * current sub-operation. As owner of its sub-operations it runs a password check, then a password
 * setup, and reaches COMPLETE once the setup reports completion. Each state change is broadcast
 * together with id.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountPasswordChangeState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountPasswordChangeAuthChangeStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountPasswordChangeAuthSetResult
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.enums.eAntiBruteForceResult
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountPasswordChange
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountPasswordChangeCancel
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsUiThread

class eOperationSMAccountPasswordChange(
        _owner: eOperationOwner,
        val emailAddress: String,
        val serviceId: String,
        var id: Int
) : eOperation(_owner), eOperationOwner {
    /**
     * Phases of the whole change; only START_PASSWORD_CHECK, START_PASSWORD_SET, COMPLETE and FAIL
     * trigger work inside State.
     */
    enum class eState {
        OPEN,
        STARTING,
        START_PASSWORD_CHECK,
        START_PASSWORD_SET,
        SM_ACCOUNT_AUTHORIZATION_WAIT,
        COMPLETE,
        FAIL
    }
    companion object {
        private const val TAG = "eOperationSMAccountPasswordChange"
    }

    private var state: eState = eState.OPEN
    fun State(): eState { return state }
    private var nextTryAvailableDT: Long = 0
    fun NextTryAvailableDT(): Long { return nextTryAvailableDT }
    /**
     * -1 means no authorization id is held; set only by SMAccountAuthorize.
     */
    private var operationAuthorizationId: Int = -1
    fun OperationAuthorizationId(): Int { return operationAuthorizationId }
    /**
     * The check or setup step in progress, null between steps; OnStateUpdate forwards native
     * updates only to this object.
     */
    private var subOperation: eSubOperationSMAccountPasswordChangeState? = null
    fun SubOperation(): eSubOperationSMAccountPasswordChangeState? {
        return this.subOperation
    }

    override fun Start(): Boolean {
        eLog.DEBUG(TAG, "[Start] emailAddress/$emailAddress, serviceId/$serviceId, id/$id")
        // The native start event is sent only if the base start succeeds; otherwise false is
        // returned and the state stays OPEN.
        if (super.Start(eEventType.SM_ACCOUNT_STATE_UPDATE)) {
            return NativeOperationStart()
        }
        return false
    }

    override fun Stop() {
        eLog.DEBUG(TAG, "[Stop]")
        // Drops a start queued on the UI thread so it cannot resend the native event after the
        // cancel below.
        eUtilsUiThread.RemoveCallback(this.nativeOperationStart)
        NativeOperationStop()
        super.Stop()
    }

    fun Restart() {
        eLog.DEBUG(TAG, "[Restart]")
        // Cancels the native run first, then resends the start event with the same id.
        NativeOperationStop()
        NativeOperationStart()
        State(eState.STARTING)
    }

    /**
     * Returns the account's authorization id, or -1 when the core is not initialized or no account
     * matches the address; only an id that IsValidId accepts moves the state to
     * SM_ACCOUNT_AUTHORIZATION_WAIT.
     */
    fun SMAccountAuthorize(): Int {
        this.operationAuthorizationId = -1
        if (eCore.IsInitialized()) {
            val emailAccount: eEmailAccount? = eCore.Get().AccountsControl().EmailAccountFind(this.emailAddress)
            this.operationAuthorizationId = emailAccount?.StealthMailAccountAuthorize(this.serviceId) ?: -1
            if (eUtilsConst.IsValidId(this.operationAuthorizationId)) {
                State(eState.SM_ACCOUNT_AUTHORIZATION_WAIT)
            }
        }
        return this.operationAuthorizationId
    }

    fun OnStateUpdate(
            _state: eRDAccountPasswordChangeState,
            _statePrev: eRDAccountPasswordChangeState,
            _changeResult: eSMAccountPasswordChangeAuthChangeStartResult,
            _setResult: eSMAccountPasswordChangeAuthSetResult,
            _antiBruteForceResult: eAntiBruteForceResult,
            _nextTryAvailableDT: Long
    ) {
        eLog.DEBUG(TAG, "[OnStateUpdate] _state/$_state, _statePrev/$_statePrev, _changeResult/$_changeResult, _setResult/$_setResult, _antiBruteForceResult/$_antiBruteForceResult, _nextTryAvailableDT/$_nextTryAvailableDT")
        // The first WAIT_CURRENT_PASSWORD after STARTING opens the check step. Because forwarding
        // happens afterwards, the new check sub-operation receives this same update, and since its
        // previous state is not CHECKING_CURRENT_PASSWORD it enters PASSWORD_CURRENT_WAIT.
        if ((_state == eRDAccountPasswordChangeState.WAIT_CURRENT_PASSWORD) && (this.state == eState.STARTING)) {
            State(eState.START_PASSWORD_CHECK)
        }
        this.subOperation?.OnStateUpdate(_state, _statePrev, _changeResult, _setResult, _antiBruteForceResult, _nextTryAvailableDT)
    }

    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        when (_event) {
            eEventType.SM_ACCOUNT_STATE_UPDATE -> OnEventSMAccountStateUpdate(_payload!!.Cast() as eSMAccount)
            else -> super.OnEvent(_event, _payload)
        }
    }

    private fun OnEventSMAccountStateUpdate(_smAccount: eSMAccount) {
        eLog.DEBUG(TAG, "[OnEventSMAccountStateUpdate]")
        // Updates for other addresses or services are ignored.
        if ((_smAccount.emailAddress == this.emailAddress) && (_smAccount.serviceId == this.serviceId)) {
            eLog.DEBUG(TAG, "[OnEventSMAccountStateUpdate] is current account")
            // An authorized account resends the native start unless a check or setup step is
            // active, so the step in progress keeps its native run.
            if (_smAccount.IsAuthorized() && (this.state != eState.START_PASSWORD_CHECK) && (this.state != eState.START_PASSWORD_SET)) {
                eLog.DEBUG(TAG, "[OnEventSMAccountStateUpdate] start native")
                NativeOperationStart()
            }
            // A reconnecting or logged-out account drops back to STARTING and cancels the native
            // run; a later authorized update starts it again.
            if (_smAccount.IsReconnecting() || _smAccount.IsLoggedOut()) {
                State(eState.STARTING)
                NativeOperationStop()
            }
        }
    }

    private fun NativeOperationStart(): Boolean {
        eLog.DEBUG(TAG, "[NativeOperationStart]")
        // Success means only that the event was sent; progress arrives later through
        // OnStateUpdate.
        if (eCore.EventSend(eJNIEventSMAccountPasswordChange(this.id, this.emailAddress, this.serviceId))) {
            State(eState.STARTING)
            return true
        }
        eLog.ERROR(TAG, "[NativeOperationStart] failed")
        State(eState.FAIL)
        return false
    }

    private fun NativeOperationStop() {
        eLog.DEBUG(TAG, "[NativeOperationStop]")
        if (!eCore.EventSend(eJNIEventSMAccountPasswordChangeCancel(this.id))) {
            eLog.ERROR(TAG, "[NativeOperationStop] failed")
        }
    }

    // UI-thread callback for starting the native operation; removed again on Stop
    private val nativeOperationStart = Runnable { NativeOperationStart() }

    /**
     * Broadcasts before running side effects, so listeners see START_PASSWORD_CHECK before the
     * sub-operation exists. Setting the same state again repeats its side effect; for example, a
     * second START_PASSWORD_CHECK replaces the sub-operation.
     */
    private fun State(_state: eState) {
        eLog.WARNING(TAG, "[State] ${this.state} => $_state")
        this.state = _state
        eEventRouter.SendEvent(eEventType.SM_ACCOUNT_PASSWORD_CHANGE_STATE_UPDATE, eSMAccountPasswordChangeStateUpdate(id, this.state))
        when (this.state) {
            eState.START_PASSWORD_CHECK -> OnStateOperationPasswordCheckStart()
            eState.START_PASSWORD_SET -> OnStateOperationPasswordSetStart()
            eState.COMPLETE -> OnComplete()
            eState.FAIL -> OnFail()
            else -> {}
        }
    }

    private fun OnStateOperationPasswordCheckStart() {
        subOperation = eOperationSMAccountPasswordChangePasswordCheck(this, emailAddress, serviceId, id)
        StartSubOperation()
    }

    private fun OnStateOperationPasswordSetStart() {
        subOperation = eOperationSMAccountPasswordChangePasswordSetup(this, emailAddress, serviceId, id)
        StartSubOperation()
    }

    private fun StartSubOperation() {
        // A null subOperation compares as not false, so nothing happens; a step whose start
        // returns false is stopped and the whole change fails.
        if (this.subOperation?.Start() == false) {
            this.subOperation?.Stop()
            State(eState.FAIL)
        }
    }

    /**
     * Clears the finished step before the state change so that State can install the next one;
     * completions from other operation types are ignored.
     */
    override fun OnOperationComplete(_operation: eOperation) {
        if (_operation is eOperationSMAccountPasswordChangePasswordCheck) {
            subOperation = null
            State(eState.START_PASSWORD_SET)
        } else if(_operation is eOperationSMAccountPasswordChangePasswordSetup) {
            subOperation = null
            State(eState.COMPLETE)
        }
    }

    override fun OnOperationFail(_operation: eOperation) {
        // FAIL and its OnFail run while subOperation still refers to the failed step; it is
        // cleared afterwards.
        State(eState.FAIL)
        subOperation = null
    }
}
