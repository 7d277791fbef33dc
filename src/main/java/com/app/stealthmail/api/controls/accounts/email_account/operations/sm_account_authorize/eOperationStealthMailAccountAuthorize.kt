/*
 * Runs one authorization of a per-service account under an email address as a state machine. Start
 * sends a native start event and posts the first transition; from then on State() records each new
 * state, broadcasts it through the UI event router and runs that state's entry action. Native
 * callbacks map native authorization states and start failures onto eState. Steps that need user
 * input are handed to one child sub-operation at a time, which reports back through
 * OnOperationComplete or OnOperationFail. Entering COMPLETE or FAIL stops the native side before
 * the base class is told.
 */
package com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize

import com.app.stealthmail.api.controls.accounts.email_account.operations.eOperationSMAccountCreate
import com.app.stealthmail.api.controls.accounts.email_account.operations.eSMAccountAuthorizationStateUpdate
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eOperationSMAccountAuthorizeApproveCode
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eOperationSMAccountAuthorizePasswordCheck
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eOperationSMAccountAuthorizePasswordSetup
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountApproveCodeCheckResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationChangeStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationCheckResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationEnterFailReason
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationPasswordSetResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationRestoreStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountServiceState
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.enums.eAntiBruteForceResult
import com.app.stealthmail.api.enums.eClientCreateResult
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationAuthorize
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationStart
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationStop
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountCreateCancel
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.utils.eUtilsUiThread

/**
 * Also acts as an eOperationOwner, so the children it creates report their results back to it; id
 * keys every native event this operation sends.
 */
class eOperationStealthMailAccountAuthorize constructor(
    _owner: eOperationOwner,
    val id: Int,
    val emailAddress: String,
    var serviceName: String
) : eOperation(_owner), eOperationOwner {

    companion object {
        private const val TAG = "eOperationStealthMailAccountAuthorize"
    }

    /**
     * Last value reported by a native update, returned by the getter and not interpreted here; 0
     * until the first update arrives.
     */
    private var nextTryAvailableDateTime: Long = 0
    /**
     * Looked up again on entering SM_ACCOUNT_CHECK_EXIST and SM_ACCOUNT_AUTHORIZE; null when
     * either the email account or its service account is not found.
     */
    private var smAccount: eSMAccount? = null

    /**
     * When set, NativeOperationStop uses its id to cancel the creation natively; it is cleared
     * when a non-child operation completes or when anything fails.
     */
    private var smAccountCreateOperation: eOperationSMAccountCreate? = null

    /**
     * At most one child is held at a time. While one is held, native ENTER_FAIL is left to the
     * child instead of moving this operation to FAIL_ENTER.
     */
    private var subOperation: eSubOperationSMAccountAuthorize? = null
    private var state: eState

    /**
     * Stays SUCCESS until an ENTER_FAIL update arrives while no child is running.
     */
    private var enterFailResult: eRDAccountAuthorizationEnterFailReason

    /**
     * Kept as one Runnable instance so Stop can remove the delayed restart that RESTARTING posts,
     * using the same reference.
     */
    private val nativeOperationStart: Runnable = Runnable { NativeOperationStart() }
    /**
     * Set from the last native LOGIN_STARTING or REGISTRATION_STARTING update and kept until the
     * next one.
     */
    var isRegistratioin = false
        private set

    init {
        state = eState.OPEN
        enterFailResult = eRDAccountAuthorizationEnterFailReason.SUCCESS
    }

    ///////////////////////////////////////////////////////////////////////////
    // operation
    ///////////////////////////////////////////////////////////////////////////
    override fun Start(): Boolean {
        // Because && short-circuits, the native start event is sent only if the base Start
        // succeeds.
        eLog.DEBUG(TAG, "[Start][$id]")
        if (super.Start() && eCore.EventSend(eJNIEventSMAccountAuthorizationStart(id, emailAddress))) {
            // The first transition is posted rather than applied here, so the caller receives true
            // before any entry action runs.
            eUtilsUiThread.Post { State(eState.SM_ACCOUNT_CHECK_EXIST) }
            return true
        }
        return false
    }

    override fun Stop() {
        eLog.DEBUG(TAG, "[Stop][$id]")
        // Removes a pending delayed restart so it cannot send a fresh native start after this
        // operation has stopped.
        eUtilsUiThread.RemoveCallback(nativeOperationStart)
        NativeOperationStop()
        super.Stop()
    }

    /**
     * Optionally switches the service name before restarting. If the native stop event is sent,
     * RESTARTING stops the child and schedules NativeOperationStart after a delay of 100; if it
     * cannot be sent, the operation fails.
     */
    fun Restart(_serviceName: String? = null) {
        eLog.DEBUG(TAG, "[Restart][$id] _serviceName/$_serviceName")
        if (_serviceName != null) {
            serviceName = _serviceName
        }
        if (eCore.EventSend(eJNIEventSMAccountAuthorizationStop(id))) {
            State(eState.RESTARTING)
        } else {
            eLog.DEBUG(TAG, "[Restart][$id] failed")
            State(eState.FAIL)
        }
    }

    /**
     * Setting the current state again does nothing: no event is sent and no entry action runs, so
     * a repeated native state does not recreate a child. Calls nest, because entry actions call
     * State themselves. For example, SM_ACCOUNT_CHECK_EXIST can lead to SM_ACCOUNT_AUTHORIZE and
     * then SM_ACCOUNT_AUTHORIZE_INITIALIZATION inside one call, and each step sends its own event.
     */
    private fun State(_state: eState) {
        if (state != _state) {
            eLog.WARNING(TAG, "[State][$id] $state => $_state")
            state = _state
            // The event goes out before the entry action runs, so listeners see each state before
            // the event of any nested transition it triggers.
            eEventRouter.SendEvent(
                eEventType.SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE,
                eSMAccountAuthorizationStateUpdate(id, emailAddress, serviceName, state)
            )

            when (state) {
                eState.START_APPROVE_CODE -> OnStateOperationApproveCodeStart()
                eState.START_PASSWORD_CHECK -> OnStateOperationPasswordCheckStart()
                eState.START_PASSWORD_SET -> OnStateOperationPasswordSetupStart()
                eState.SM_ACCOUNT_CHECK_EXIST -> OnStateCheckExists()
                eState.SM_ACCOUNT_AUTHORIZE -> OnStateSMAccountAuthorize()
                // The stopped child's failure callback is ignored in OnOperationFail, because the
                // state is still RESTARTING when that callback arrives.
                eState.RESTARTING -> {
                    subOperation?.Stop()
                    eUtilsUiThread.Post(
                        nativeOperationStart,
                        100
                    )
                }
                // COMPLETE and FAIL are the only states that stop the native side and notify
                // through the base class.
                eState.COMPLETE -> {
                    NativeOperationStop()
                    OnComplete()
                }
                eState.FAIL -> {
                    NativeOperationStop()
                    OnFail()
                }
                else -> {}
            }
        }
    }

    /**
     * An existing account goes straight on to authorization. If the account is missing, this
     * leaves the state unchanged; OnSMAccountCreated is the shown way forward.
     */
    private fun OnStateCheckExists() {
        smAccount = eCore.Get().AccountsControl().EmailAccountFind(emailAddress)?.SMAccountFind(serviceName)
        if (smAccount != null) {
            State(eState.SM_ACCOUNT_AUTHORIZE)
            // account already exists
            return
        }
    }

    /**
     * Creates the service account under the email account, skipped if the email account is not
     * found. SM_ACCOUNT_AUTHORIZE then looks the account up again.
     */
    fun OnSMAccountCreated() {
        eCore.Get().AccountsControl().EmailAccountFind(emailAddress)?.StealthMailAccountCreate(serviceName)
        State(eState.SM_ACCOUNT_AUTHORIZE)
    }

    /**
     * An account that is already authorized completes without contacting the native side.
     * Otherwise the authorize event is sent and the operation waits in
     * SM_ACCOUNT_AUTHORIZE_INITIALIZATION for native updates; if the account is not found, nothing
     * happens.
     */
    private fun OnStateSMAccountAuthorize() {
        smAccount = eCore.Get().AccountsControl().EmailAccountFind(emailAddress)?.SMAccountFind(serviceName)
        if (smAccount != null) {
            if (smAccount!!.IsAuthorized()) {
                State(eState.COMPLETE)
                return
            }
            if (smAccount!!.IsAuthorizing()) {
                TODO("reassign to another operation which provide")
            }
            if (!eCore.EventSend(eJNIEventSMAccountAuthorizationAuthorize(id, serviceName))) {

                State(eState.FAIL)
                return
            }
            State(eState.SM_ACCOUNT_AUTHORIZE_INITIALIZATION)
            return
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // operation INTERFACE external
    ///////////////////////////////////////////////////////////////////////////

    fun OnAuthorizationStartFailed(
        _reason: eRDAccountAuthorizationStartResult
    ) {
        // Reasons not listed here are ignored and leave the state as it is.
        eLog.DEBUG(TAG, "[OnAuthorizationStartFailed][$id] _reason/$_reason")
        when (_reason) {
            eRDAccountAuthorizationStartResult.FAIL_BY_API -> {
                State(eState.FAIL)
                return
            }
            eRDAccountAuthorizationStartResult.FAIL_NOT_READY -> {
                State(eState.FAIL)
                return
            }
            eRDAccountAuthorizationStartResult.FAIL_PARAMETERS -> {
                State(eState.FAIL)
                return
            }
            // Being already authorized counts as success, not failure.
            eRDAccountAuthorizationStartResult.FAIL_ALREADY_AUTHORIZED -> {
                NativeOperationStop()
                State(eState.COMPLETE)
                return
            }
            else -> {}
        }
    }

    fun OnAuthorizationApiStartFailed(_reason: eClientCreateResult) {
        // Each listed client-creation failure ends the operation; any other value is ignored.
        eLog.DEBUG(TAG, "[OnAuthorizationApiStartFailed][$id] _reason/$_reason")
        when (_reason) {
            eClientCreateResult.FAIL_APP_TYPE_INVALID -> {
                State(eState.FAIL)
                return
            }
            eClientCreateResult.FAIL_SYSTEM_ERROR -> {
                State(eState.FAIL)
                return
            }
            eClientCreateResult.FAIL_CORE_NOT_INITIALIZED -> {
                State(eState.FAIL)
                return
            }
            eClientCreateResult.FAIL_CLIENTS_LIMIT_REACHED -> {
                State(eState.FAIL)
                return
            }
            eClientCreateResult.FAIL_LOGIN_EMAIL_INVALID -> {
                State(eState.FAIL)
                return
            }
            eClientCreateResult.FAIL_ALREADY_EXIST -> {
                State(eState.FAIL)
                return
            }
            eClientCreateResult.FAIL_NO_FREE_SPACE_AVAILABLE -> {
                State(eState.FAIL)
                return
            }
            else -> {}
        }
    }

    fun OnSMAccountAuthorizationStateUpdate(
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
    ) {
        // Native states are mapped first and the same update is then forwarded to the child. If
        // the mapping started a child (WAIT_APPROVE_CODE creates one through START_APPROVE_CODE),
        // that new child also receives the update that started it.
        eLog.DEBUG(
            TAG,
            "[OnSMAccountAuthorizationStateUpdate][$id] $_statePrev => $_state "
        )

        // Safe-call: this is skipped when no account has been looked up.
        smAccount?.OnAppVersionCheck(_versionRecommended)

        // Stored before dispatch so the getter already returns the new value when listeners handle
        // the state event.
        nextTryAvailableDateTime = _nextTryAvailableDateTime

        when (_state) {
            eRDAccountAuthorizationState.INITIALIZING_FAIL ->
                State(eState.FAIL)
            eRDAccountAuthorizationState.CRYPTO_CHANEL_STARTING ->
                State(eState.CRYPTO_CHANNEL_SETUP)
            eRDAccountAuthorizationState.LOGIN_STARTING -> {
                // Set before State so listeners of START_LOGIN or START_REGISTRATION read the
                // matching flag.
                isRegistratioin = false
                State(eState.START_LOGIN)
            }
            eRDAccountAuthorizationState.REGISTRATION_STARTING -> {
                isRegistratioin = true
                State(eState.START_REGISTRATION)
            }
            eRDAccountAuthorizationState.WAIT_APPROVE_CODE ->
                State(eState.START_APPROVE_CODE)
            eRDAccountAuthorizationState.WAIT_AUTH_CHECK ->
                State(eState.START_PASSWORD_CHECK)
            // With a child running, the child handles the enter failure, and this operation keeps
            // its state and its stored reason.
            eRDAccountAuthorizationState.ENTER_FAIL -> {
                if (subOperation == null) {
                    enterFailResult = _enterResult
                    State(eState.FAIL_ENTER)
                }
            }
            eRDAccountAuthorizationState.ENTERED -> {
                State(eState.COMPLETE)
            }
            else -> {}
        }

        // Every update is forwarded, including those for states this class ignores.
        subOperation?.OnStateUpdate(
            _state,
            _statePrev,
            _serviceState,
            _enterResult,
            _bruteForceResult,
            _approveCodeResult,
            _authSetResult,
            _authCheckResult,
            _authChangeResult,
            _authRestoreResult,
            _phoneNumberMaskForApproveCode,
            _nextTryAvailableDateTime,
            _versionRequired,
            _versionRecommended
        )
    }

    ///////////////////////////////////////////////////////////////////////////
    // register/login
    ///////////////////////////////////////////////////////////////////////////

    private fun OnStateOperationApproveCodeStart() {
        // The child gets this operation as its owner, so its outcome comes back through
        // OnOperationComplete or OnOperationFail.
        subOperation =
            eOperationSMAccountAuthorizeApproveCode(
                this,
                id,
                emailAddress,
                serviceName
            )
        StartSubOperation()
    }

    private fun OnStateOperationPasswordCheckStart() {
        subOperation =
            eOperationSMAccountAuthorizePasswordCheck(
                this,
                id,
                emailAddress,
                serviceName
            )
        StartSubOperation()
    }

    private fun OnStateOperationPasswordSetupStart() {
        subOperation =
            eOperationSMAccountAuthorizePasswordSetup(
                this,
                id,
                emailAddress,
                serviceName
            )
        StartSubOperation()
    }

    /**
     * The comparison is true only when a child exists and its Start returns false; with no child
     * nothing happens.
     */
    private fun StartSubOperation() {
        if (subOperation?.Start() == false) {
            subOperation?.Stop()
            State(eState.FAIL)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // handling
    ///////////////////////////////////////////////////////////////////////////

    private fun NativeOperationStart() {
        // Runs from the delayed post made on RESTARTING. It sends the native start again and
        // re-runs the existence check; since the state differs from RESTARTING, that entry action
        // does run.
        eLog.DEBUG(TAG, "[NativeOperationStart][$id]")
        if (eCore.EventSend(eJNIEventSMAccountAuthorizationStart(id, emailAddress))) {
            State(eState.SM_ACCOUNT_CHECK_EXIST)
            return
        }
        eLog.ERROR(TAG, "[NativeOperationStart][$id] failed")
        State(eState.FAIL)
    }


    /**
     * Cancels a pending creation first, then stops the authorization. Send failures are only
     * logged and the state is not changed, so the COMPLETE and FAIL entry actions can call this
     * without nesting transitions.
     */
    private fun NativeOperationStop() {
        smAccountCreateOperation?.let {
            if (!eCore.EventSend(eJNIEventSMAccountCreateCancel(it.id))) {
                eLog.ERROR(TAG, "[NativeOperationStop][$id] create [${it.id}] failed")
            }
        }
        if (!eCore.EventSend(eJNIEventSMAccountAuthorizationStop(id))) {
            eLog.ERROR(TAG, "[NativeOperationStop][$id] failed")
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // operationOwner
    ///////////////////////////////////////////////////////////////////////////

    override fun OnOperationComplete(_operation: eOperation) {
        // Each branch clears subOperation before calling State. A transition such as
        // START_PASSWORD_SET creates a new child, and clearing afterwards would drop that new
        // child. End states not listed leave the state unchanged, so the operation waits for
        // native updates.
        if (_operation is eOperationSMAccountAuthorizeApproveCode) {
            subOperation = null
            when (_operation.State()) {
                eOperationSMAccountAuthorizeApproveCode.eState.RESTARTING ->
                    State(eState.RESTARTING)
                eOperationSMAccountAuthorizeApproveCode.eState.PASSWORD_RESTORE_PASSWORD_SET_WAIT,
                eOperationSMAccountAuthorizeApproveCode.eState.PASSWORD_SET ->
                    State(eState.START_PASSWORD_SET)
                else -> {}
            }
            return
        }
        if (_operation is eOperationSMAccountAuthorizePasswordCheck) {
            subOperation = null
            when (_operation.State()) {
                eOperationSMAccountAuthorizePasswordCheck.eState.RESTARTING ->
                    State(eState.RESTARTING)
                eOperationSMAccountAuthorizePasswordCheck.eState.PASSWORD_CHECK_PROCESSING_SUCCESS_AND_OBSOLETE ->
                    State(eState.START_PASSWORD_SET)
                // START_PASSWORD_RESTORE has no entry action in State, so this only publishes the
                // state.
                eOperationSMAccountAuthorizePasswordCheck.eState.PASSWORD_RESTORE ->
                    State(eState.START_PASSWORD_RESTORE)
                else -> {}
            }
            return
        }
        if (_operation is eOperationSMAccountAuthorizePasswordSetup) {
            subOperation = null

            when (_operation.State()) {
                eOperationSMAccountAuthorizePasswordSetup.eState.RESTARTING ->
                    State(eState.RESTARTING)
                else -> {}
            }
            return
        }

        // Any completed operation that is not one of the three child types is treated as finished
        // account creation, and authorization is attempted again.
        State(eState.SM_ACCOUNT_AUTHORIZE)
        smAccountCreateOperation = null
    }

    override fun OnOperationFail(_operation: eOperation) {
        // A child stopped by RESTARTING is not a failure: the restart goes on.
        if (state == eState.RESTARTING && _operation.IsCancelled()) { subOperation = null; return }
        // FAIL runs while smAccountCreateOperation is still set, so its native stop also cancels
        // that creation before the references are cleared.
        State(eState.FAIL)
        subOperation = null
        smAccountCreateOperation = null
    }

    // region GETTERS
    ///////////////////////////////////////////////////////////////////////////
    // GETTERS
    ///////////////////////////////////////////////////////////////////////////

    fun State(): eState {
        return state
    }

    fun NextTryAvailableDateTime(): Long {
        return nextTryAvailableDateTime
    }

    fun EnterFailResult(): eRDAccountAuthorizationEnterFailReason {
        return enterFailResult
    }

    fun SMAccountCreateOperation(): eOperationSMAccountCreate? {
        return smAccountCreateOperation
    }

    fun SMAccountCreateOperationId(): Int {
        // Returns -1 when no creation operation is held.
        return smAccountCreateOperation?.id ?: -1
    }

    fun SubOperation(): eSubOperationSMAccountAuthorize? {
        return subOperation
    }

    // endregion GETTERS
    // region enums

    enum class eState {
        /**
         * Initial state, held until the transition posted by Start runs.
         */
        OPEN,
        SM_ACCOUNT_CHECK_EXIST,
        SM_ACCOUNT_AUTHORIZE,
        /**
         * Waiting for native updates after the authorize event was sent.
         */
        SM_ACCOUNT_AUTHORIZE_INITIALIZATION,

        /**
         * This state and the ones below it up to START_PASSWORD_RESTORE are entered from native
         * updates or child results. Only the three START_ states that create children have entry
         * actions.
         */
        CRYPTO_CHANNEL_SETUP,
        START_LOGIN,
        START_REGISTRATION,
        START_APPROVE_CODE,
        START_PASSWORD_CHECK,
        START_PASSWORD_SET,
        START_PASSWORD_RESTORE,

        COMPLETE,
        FAIL,
        /**
         * Only records the enter-failure reason and publishes the state; unlike FAIL, it neither
         * stops the native side nor notifies through the base class.
         */
        FAIL_ENTER,
        RESTARTING
    }

    // endregion enums
}
