/*
 * Drives the StealthMail account authorization screen. It reads an operation id from the arguments
 * and finds that authorization operation on the account for the current email address. It then
 * turns the states of that operation, and of its approve-code and password-check sub operations,
 * into one screen state. State arrives in two ways: once by replaying the operation's current
 * state in Init, and afterwards through the three event types passed to the base class, all routed
 * through the same mapping methods. Arguments must run before Init, because Init and every event
 * filter compare against operationId. The fragment reads the results through three observable
 * values: screen state, operation id and warning text.
 */
package com.app.stealthmail.ui.fragments.sm_account.view_models

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.operations.eSMAccountAuthorizationStateUpdate
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.eOperationStealthMailAccountAuthorize
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eOperationSMAccountAuthorizeApproveCode
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eOperationSMAccountAuthorizePasswordCheck
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eSMAccountAuthorizationApproveCodeStateUpdate
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eSMAccountAuthorizationPasswordCheckStateUpdate
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.fragments.generic.view_models.eViewModelFragmentWithSMAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsUiThread

/**
 * Each of the three event types passed to the base class has its own branch in OnEvent below;
 * every other event falls through to the base handler.
 */
class eViewModelFragmentSMAccountAuthorize : eViewModelFragmentWithSMAccount(
    eEventType.SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE,
    eEventType.SM_ACCOUNT_AUTHORIZATION_APPROVE_CODE_STATE_UPDATE,
    eEventType.SM_ACCOUNT_AUTHORIZATION_PASSWORD_CHECK_STATE_UPDATE
) {
    /**
     * Set from the "operation_id" argument and defaults to -1; every event handler drops updates
     * whose operationId differs from it.
     */
    private var operationId = -1
    /**
     * Cached by Init only when both the account and the operation are found; otherwise it stays
     * null, onCleared stops nothing and START_APPROVE_CODE passes a null service name.
     */
    private var operation: eOperationStealthMailAccountAuthorize? = null
    private var emailAccount: eEmailAccount? = null


    /**
     * Screen states shown by the fragment; OPEN is the initial value of stateLiveData and stays
     * until a mapped operation state arrives.
     */
    enum class eState {
        OPEN,
        CREATE_WAIT_VERIFICATION_CODE,
        AUTH_WAIT_PASSWORD_CHECK,
        AUTH_WAIT_PASSWORD_SETUP,
        AUTH_WAIT_PASSWORD_RESTORE_PASSWORD_SET_WAIT,
        BRUTE_FORCE,
    }


    companion object {
        private const val TAG = "eViewModelFragmentSMAccountAuthorize"
    }


    //#################### LIFECYCLE ####################
    override fun Arguments(_args: Bundle?) {
        super.Arguments(_args)

        eLog.DEBUG(TAG, "[Arguments]")
        if (_args != null) {
            operationId = _args.getInt("operation_id", -1)
            eLog.DEBUG(TAG, "[Arguments] operationId/$operationId")
        }
    }

    override fun Init() {
        super.Init()

        eLog.DEBUG(TAG, "[Init] operationId/$operationId")
        // Both checks run before anything is published, so a missing address or an invalid id
        // leaves the screen in OPEN and the observed operation id at -1.
        if (EmailAddress().isNullOrEmpty()) {
            eLog.ERROR(TAG, "[Init] emailAddress/${EmailAddress()}")
            return
        }
        if (!eUtilsConst.IsValidId(operationId)) {
            eLog.ERROR(TAG, "[Init] operation id must be specified")
            return
        }

        eLog.DEBUG(TAG, "[Init] operationId/$operationId update on UI")
        // Published before the lookup, so the fragment gets the id even when the account or
        // operation is not found below.
        operationIdLiveData.value = operationId

        emailAccount = eCore.Get().AccountsControl().EmailAccountFind(EmailAddress())
        emailAccount?.also {
            operation = it.OperationAuthorizationFind(operationId)
            operation?.also { operation ->
                eLog.DEBUG(TAG, "[Init] operation found")
                // Replays the operation's current state, so a screen opened after the operation
                // has already advanced still gets the matching screen state; sub operation states
                // are not replayed here.
                OnSMAccountAuthOperationStateUpdate(operation.State())
            }
        }
    }

    override fun onCleared() {
        eLog.DEBUG(TAG, "[onCleared] operation stop")

        // Stops the authorization operation found in Init, so clearing the view model ends that
        // operation as well.
        operation?.Stop()

        super.onCleared()
    }
    //#################### LIFECYCLE ####################


    //#################### EVENTS ####################
    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        // Each branch asserts that the payload is non-null and casts it to that event's update
        // type; a null payload for these three events throws.
        when (_event) {
            eEventType.SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE -> OnEventSMAccountAuthStateUpdate(
                _payload!!.Cast()
            )
            eEventType.SM_ACCOUNT_AUTHORIZATION_APPROVE_CODE_STATE_UPDATE -> OnEventSMAccountAuthApproveCodeStateUpdate(
                _payload!!.Cast()
            )
            eEventType.SM_ACCOUNT_AUTHORIZATION_PASSWORD_CHECK_STATE_UPDATE -> OnEventSMAccountAuthPasswordCheckStateUpdate(
                _payload!!.Cast()
            )
            else -> super.OnEvent(_event, _payload) //process basic events
        }
    }

    private fun OnEventSMAccountAuthStateUpdate(_event: eSMAccountAuthorizationStateUpdate) {
        eLog.DEBUG(TAG, "[OnEventSMAccountAuthStateUpdate] _operationId/${_event.operationId} operationId/$operationId")
        // Updates for other authorization operations are ignored: with operationId 5, an update
        // for operation 7 returns here.
        if (_event.operationId != operationId) return

        OnSMAccountAuthOperationStateUpdate(_event.state)
    }

    private fun OnEventSMAccountAuthApproveCodeStateUpdate(_event: eSMAccountAuthorizationApproveCodeStateUpdate) {
        eLog.DEBUG(TAG, "[OnEventSMAccountAuthStateUpdate] _operationId/${_event.operationId} operationId/$operationId")
        if (_event.operationId != operationId) return

        OnSMAccountAuthApproveCodeOperationStateUpdate(_event.state)
    }

    private fun OnEventSMAccountAuthPasswordCheckStateUpdate(_event: eSMAccountAuthorizationPasswordCheckStateUpdate) {
        eLog.DEBUG(TAG, "[OnEventSMAccountAuthStateUpdate] _operationId/${_event.operationId} operationId/$operationId")
        if (_event.operationId != operationId) return

        OnSMAccountAuthPasswordCheckOperationStateUpdate(_event.state)
    }

    /**
     * Maps the top-level operation state to a screen state; states without a branch leave the
     * screen state unchanged.
     */
    private fun OnSMAccountAuthOperationStateUpdate(_state: eOperationStealthMailAccountAuthorize.eState) {
        eLog.DEBUG(TAG, "[OnSMAccountAuthOperationStateUpdate] _state/$_state")
        when (_state) {
            eOperationStealthMailAccountAuthorize.eState.START_APPROVE_CODE -> {
                // The service name is stored from the cached operation before the state switch, so
                // it is already set when a later FAIL_ENTER warning is formatted with
                // ServiceName().
                ServiceName(operation?.serviceName)
                State(eState.CREATE_WAIT_VERIFICATION_CODE)
            }
            eOperationStealthMailAccountAuthorize.eState.START_PASSWORD_SET -> {
                State(eState.AUTH_WAIT_PASSWORD_SETUP)
            }
            eOperationStealthMailAccountAuthorize.eState.START_PASSWORD_CHECK -> {
                State(eState.AUTH_WAIT_PASSWORD_CHECK)
            }

            // The account and operation are looked up again through eCore instead of using the
            // cached fields, and the local operation shadows the field; the warning is built from
            // the operation's enter-fail result, the account's address and the stored service
            // name.
            eOperationStealthMailAccountAuthorize.eState.FAIL_ENTER -> {
                //access to models through eCore
                eCore.Get().AccountsControl().EmailAccountFind(EmailAddress())?.also { account ->
                    val operation = account.OperationAuthorizationFind(operationId)
                    operation?.also {
                        WarningTexUpdate(operation.EnterFailResult().Lcz(account.EmailAddress(), ServiceName()))
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * The restore approve-code wait reuses the CREATE_WAIT_VERIFICATION_CODE screen, and the
     * restore password-set wait reuses AUTH_WAIT_PASSWORD_SETUP.
     */
    private fun OnSMAccountAuthApproveCodeOperationStateUpdate(_state: eOperationSMAccountAuthorizeApproveCode.eState) {
        eLog.DEBUG(TAG, "[OnSMAccountAuthApproveCodeOperationStateUpdate] _state/$_state")
        when (_state) {
            eOperationSMAccountAuthorizeApproveCode.eState.PASSWORD_RESTORE_APPROVE_CODE_WAIT -> {
                State(eState.CREATE_WAIT_VERIFICATION_CODE)
            }
            eOperationSMAccountAuthorizeApproveCode.eState.PASSWORD_RESTORE_PASSWORD_SET_WAIT -> {
                State(eState.AUTH_WAIT_PASSWORD_SETUP)
            }
            else -> {}
        }
    }

    private fun OnSMAccountAuthPasswordCheckOperationStateUpdate(_state: eOperationSMAccountAuthorizePasswordCheck.eState) {
        eLog.DEBUG(TAG, "[OnSMAccountAuthPasswordCheckOperationStateUpdate] _state/$_state")
        when (_state) {
            // A brute-force lock and a single brute-force try both lead to the same BRUTE_FORCE
            // screen.
            eOperationSMAccountAuthorizePasswordCheck.eState.PASSWORD_CHECK_PROCESSING_FAIL_BY_BRUTE_FORCE,
            eOperationSMAccountAuthorizePasswordCheck.eState.PASSWORD_CHECK_PROCESSING_FAIL_BY_BRUTE_FORCE_TRY -> {
                State(eState.BRUTE_FORCE)
            }
            // A password that checks out but is obsolete sends the user to password setup.
            eOperationSMAccountAuthorizePasswordCheck.eState.PASSWORD_CHECK_PROCESSING_SUCCESS_AND_OBSOLETE -> {
                State(eState.AUTH_WAIT_PASSWORD_SETUP)
            }
            else -> {}
        }
    }
    //#################### EVENTS ####################


    //#################### INTERACTION ####################
    private val stateLiveData = eMutableLiveData<eState>(eState.OPEN)
    fun ObserveState(
        _owner: LifecycleOwner,
        _observer: Observer<eState>
    ) = stateLiveData.observe(_owner, _observer)

    /**
     * Starts at -1 and changes only in Init, once both argument checks pass.
     */
    private val operationIdLiveData = eMutableLiveData<Int>(-1)
    fun ObserveOperationId(
        _owner: LifecycleOwner,
        _observer: Observer<Int>
    ) = operationIdLiveData.observe(_owner, _observer)

    /**
     * Starts null; only the FAIL_ENTER branch writes it.
     */
    private val warningTextLiveData = eMutableLiveData<String>(null)
    fun ObserveWarningText(
        _owner: LifecycleOwner,
        _observer: Observer<String>
    ) = warningTextLiveData.observe(_owner, _observer)
    //#################### INTERACTION ####################


    //#################### PRIVATE ####################
    private fun State(_state: eState) {
        eLog.WARNING(TAG, "[State] state/$_state")
        // The state goes through eUtilsUiThread.Post instead of a direct assignment, so observers
        // see it when the posted block runs, not during this call; WarningTexUpdate below assigns
        // directly.
        eUtilsUiThread.Post { stateLiveData.value = _state }
    }

    private fun WarningTexUpdate(_warning: String?) {
        eLog.WARNING(TAG, "[ErrorTextUpdate] _warning/$_warning")
        warningTextLiveData.value = _warning
    }
    //#################### PRIVATE ####################
}
