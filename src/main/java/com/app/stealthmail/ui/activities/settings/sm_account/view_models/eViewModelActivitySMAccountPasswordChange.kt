/*
 * Drives a screen that changes the password of an SM account, identified by an email address and a
 * service id. PreInit must be called before Init: it stores the identifiers and publishes them to
 * observers. Init then either resumes the password-change operation with the given id or starts a
 * new one and publishes its id. After that, events delivered through OnEvent are filtered by
 * account or operation id and turned into processing notifications and screen stages. onCleared
 * stops the operation when the view model is destroyed.
 */
package com.app.stealthmail.ui.activities.settings.sm_account.view_models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eOperationSMAccountPasswordChange
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eOperationSMAccountPasswordChangePasswordCheck
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eOperationSMAccountPasswordChangePasswordSetup
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eSMAccountPasswordChangeCheckStateUpdate
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eSMAccountPasswordChangeSetupStateUpdate
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eSMAccountPasswordChangeStateUpdate
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivityWithAuthorization
import com.app.stealthmail.utils.eUtilsConst

/**
 * The four event types passed to the base constructor are the ones that OnEvent handles itself;
 * the base class handles anything else.
 */
class eViewModelActivitySMAccountPasswordChange : eViewModelActivityWithAuthorization(
    eEventType.SM_ACCOUNT_PASSWORD_CHANGE_STATE_UPDATE,
    eEventType.SM_ACCOUNT_PASSWORD_CHANGE_CHECK_STATE_UPDATE,
    eEventType.SM_ACCOUNT_PASSWORD_CHANGE_SETUP_STATE_UPDATE,
    eEventType.SM_ACCOUNT_STATE_UPDATE
) {
    companion object {
        private const val TAG = "eViewModelActivitySMAccountPasswordChange"
    }

    /**
     * Screen stages exposed through stateLiveData. The value starts at OPEN, and this class moves
     * it only to PASSWORD_CHECK, PASSWORD_SETUP or COMPLETE, driven by operation state updates.
     */
    enum class eState {
        OPEN,
        SM_ACCOUNT_AUTHORIZE,
        PASSWORD_CHECK,
        PASSWORD_SETUP,
        COMPLETE
    }

    private var emailAddress: String? = null
    private var serviceId: String? = null
    /**
     * Id of the password-change operation this screen follows. It is -1 when none was given, and
     * it falls back to -1 when no operation could be started. Every event handler compares
     * incoming ids against this value.
     */
    private var operationId: Int = -1
    private val operationIdLiveData =
        eMutableLiveData<Int>(-1)
    private val emailAddressLiveData = eMutableLiveData<String>(null)
    private val serviceNameLiveData = eMutableLiveData<String>(null)
    private val stateLiveData = eMutableLiveData<eState>(eState.OPEN)
    fun ObserveEmailAddress(_owner: LifecycleOwner, _observer: Observer<String?>) {
        emailAddressLiveData.observe(_owner, _observer)
    }

    fun ObserveServiceName(_owner: LifecycleOwner, _observer: Observer<String?>) {
        serviceNameLiveData.observe(_owner, _observer)
    }

    fun ObserveOperationId(_owner: LifecycleOwner, _observer: Observer<Int>) {
        operationIdLiveData.observe(_owner, _observer)
    }

    fun ObserveState(_owner: LifecycleOwner, _observer: Observer<eState>) {
        stateLiveData.observe(_owner, _observer)
    }

    /**
     * Must run before Init, because Init returns false while the email address or the service id
     * is still null. serviceNameLiveData is fed the raw service id as given.
     */
    fun PreInit(_emailAddress: String?, _serviceId: String?, _operationId: Int) {
        emailAddress = _emailAddress
        serviceId = _serviceId
        operationId = _operationId

        emailAddressLiveData.value = _emailAddress
        serviceNameLiveData.value = serviceId
        operationIdLiveData.value = operationId
    }

    /**
     * Returns true only when the base Init succeeds, both identifiers are set and operationId is
     * valid at the end. With a valid id, the existing operation is looked up and resumed.
     * Otherwise a new operation is started through PasswordChangeStart, and its id is published.
     */
    override fun Init(): Boolean {
        return if (super.Init() && (emailAddress != null) && (serviceId != null)) {
            if (eUtilsConst.IsValidId(operationId)) {
                val smAccount: eSMAccount? =
                    eCore.Get().AccountsControl().EmailAccountFind(emailAddress)
                        ?.let {
                            return@let it.SMAccountFind(serviceId)
                        }
                val operation =
                    smAccount?.PasswordChangeOperationFind(operationId)
                // Returning here skips the initializing notification below, so a missing account,
                // SM account or operation just fails Init.
                if (operation == null) return false
                // Replays the operation's current state, so the screen reflects an operation
                // already under way instead of waiting for its next event.
                OnOperationStateUpdate(operation.State())
            } else {
                val smAccount: eSMAccount? =
                    eCore.Get().AccountsControl().EmailAccountFind(emailAddress)
                        ?.let {
                            return@let it.SMAccountFind(serviceId)
                        }
                operationId =
                    smAccount?.PasswordChangeStart() ?: -1
                operationIdLiveData.value = operationId
            }
            // Runs on both paths; in the resume path it comes after the replayed state.
            ProcessingNotify(eLczTokens.RDAccount.INITIALIZING.Get())
            // The result reports whether a usable operation id is now held.
            eUtilsConst.IsValidId(operationId)
        } else false
    }

    /**
     * Stops the followed operation so it does not outlive the screen. If any lookup in the chain
     * returns null, nothing is stopped and the base cleanup still runs.
     */
    override fun onCleared() {
        eLog.DEBUG(TAG, "[onCleared]")
        if (eUtilsConst.IsValidId(operationId)) {
            eLog.DEBUG(TAG, "[onCleared] stop")
            eCore.Get().AccountsControl().EmailAccountFind(emailAddress)
                ?.SMAccountFind(serviceId)?.PasswordChangeOperationFind(
                operationId
            )?.Stop()
        }
        super.onCleared()
    }

    /**
     * Restarts the current operation through the same null-safe lookup chain; it does nothing if
     * the account or the operation cannot be found.
     */
    fun RestartFromPasswordSetup() {
        eCore.Get().AccountsControl().EmailAccountFind(emailAddress)
            ?.SMAccountFind(serviceId)
            ?.PasswordChangeOperationFind(operationId)
            ?.Restart()
    }

    /*********************************************************/
    /** EVENT: BEGIN                                        **/
    /*********************************************************/
    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        // The payload is forced non-null for the four subscribed types, so a null payload throws
        // here. Each payload is cast to the type its handler expects.
        when (_event) {
            eEventType.SM_ACCOUNT_STATE_UPDATE -> {
                OnEventSMAccountStateUpdate(_payload!!.Cast())
            }

            eEventType.SM_ACCOUNT_PASSWORD_CHANGE_STATE_UPDATE -> {
                OnEventPasswordChangeStateUpdate(_payload!!.Cast())
            }

            eEventType.SM_ACCOUNT_PASSWORD_CHANGE_CHECK_STATE_UPDATE -> {
                OnEventPasswordChangeCheckStateUpdate(_payload!!.Cast())
            }

            eEventType.SM_ACCOUNT_PASSWORD_CHANGE_SETUP_STATE_UPDATE -> {
                OnEventPasswordChangeSetupStateUpdate(_payload!!.Cast())
            }

            else -> super.OnEvent(_event, _payload)
        }
    }

    private fun OnEventSMAccountStateUpdate(_smAccount: eSMAccount) {
        // Both the email address and the service id must match; updates for any other SM account
        // are ignored.
        if ((emailAddress == _smAccount.emailAddress) && (serviceId == _smAccount.serviceId)) {
            eLog.DEBUG(TAG, "[OnEventSMAccountStateUpdate] state/" + _smAccount.AccountState())
            when (_smAccount.AccountState()) {
                eRDAccountState.RECONNECTING -> {
                    // Only RECONNECTING and LOGGED_OUT change the notification; any other account
                    // state leaves it as it is.
                    ProcessingNotify(eLczTokens.RDAccount.TITLE_RECONNECTING.Get())
                }

                eRDAccountState.LOGGED_OUT -> {
                    ProcessingNotify(null)
                }

                else -> {}
            }
        }
    }

    private fun OnEventPasswordChangeStateUpdate(_event: eSMAccountPasswordChangeStateUpdate) {
        // Events from other password-change operations are dropped. For example, an update with id
        // 7 is ignored while operationId is 3.
        if (operationId == _event.id)
            OnOperationStateUpdate(_event.state)
    }

    private fun OnEventPasswordChangeCheckStateUpdate(_event: eSMAccountPasswordChangeCheckStateUpdate) {
        if (operationId == _event.id)
            OnOperationPasswordCheckStateUpdate(_event.state)
    }

    private fun OnEventPasswordChangeSetupStateUpdate(_event: eSMAccountPasswordChangeSetupStateUpdate) {
        if (operationId == _event.id)
            OnOperationPasswordSetupStateUpdate(_event.state)
    }
    /*********************************************************/
    /** EVENT: END                                          **/
    /*********************************************************/

    /*********************************************************/
    /** OPERATION: BEGIN                                    **/
    /*********************************************************/
    private fun OnOperationStateUpdate(_state: eOperationSMAccountPasswordChange.eState) {
        eLog.DEBUG(TAG, "[OnOperationStateUpdate] _state/$_state")
        // Maps each operation state to a processing notification and, for the check, set and
        // complete states, to a new screen stage.
        when (_state) {
            eOperationSMAccountPasswordChange.eState.OPEN,
            eOperationSMAccountPasswordChange.eState.STARTING -> {
                ProcessingNotify(eLczTokens.RDAccount.INITIALIZING.Get())
            }

            eOperationSMAccountPasswordChange.eState.START_PASSWORD_CHECK -> {
                ProcessingNotify(null)
                stateLiveData.value = eState.PASSWORD_CHECK
            }

            eOperationSMAccountPasswordChange.eState.START_PASSWORD_SET -> {
                ProcessingNotify(null)
                stateLiveData.value = eState.PASSWORD_SETUP
            }

            // While the operation waits for SM account authorization, its authorization operation
            // id is copied into the inherited authorization fields, so the base class can follow
            // that sub-operation. If the operation is no longer found, those fields keep their
            // previous values.
            eOperationSMAccountPasswordChange.eState.SM_ACCOUNT_AUTHORIZATION_WAIT -> {
                ProcessingNotify(eLczTokens.RDAccount.INITIALIZING.Get())

                /* Bind Authorization Operation */
                val smAccount: eSMAccount? =
                    eCore.Get().AccountsControl().EmailAccountFind(emailAddress)
                        ?.let {
                            return@let it.SMAccountFind(serviceId)
                        }
                val operation =
                    smAccount?.PasswordChangeOperationFind(operationId)
                if (operation != null) {
                    authorizationOperationId = operation.OperationAuthorizationId()
                    authorizationOperationIdLiveData.value = authorizationOperationId
                }
            }

            eOperationSMAccountPasswordChange.eState.COMPLETE -> {
                ProcessingNotify(eLczTokens.General.SUCCESS.Get(), false)
                stateLiveData.value = eState.COMPLETE
            }

            else -> {
                // Any state not listed above clears the processing notification.
                ProcessingNotify(null)
            }
        }
    }

    private fun OnOperationPasswordCheckStateUpdate(_state: eOperationSMAccountPasswordChangePasswordCheck.eState) {
        eLog.DEBUG(TAG, "[OnOperationPasswordCheckStateUpdate] _state/$_state")
        // Only PASSWORD_CURRENT_CHECK_PROCESSING shows text; every other check state clears the
        // notification, for example once the check has finished.
        when (_state) {
            eOperationSMAccountPasswordChangePasswordCheck.eState.PASSWORD_CURRENT_CHECK_PROCESSING -> {
                ProcessingNotify(eLczTokens.Settings.RD_ACCOUNT_PASSWORD_CHANGE_CHECK_PASSWORD_CURRENT.Get())
            }

            else -> {
                ProcessingNotify(null)
            }
        }
    }

    private fun OnOperationPasswordSetupStateUpdate(_state: eOperationSMAccountPasswordChangePasswordSetup.eState) {
        eLog.DEBUG(TAG, "[OnOperationPasswordSetupStateUpdate] _state/$_state")
        // Only PASSWORD_SET_PROCESSING shows text; every other setup state clears the
        // notification.
        when (_state) {
            eOperationSMAccountPasswordChangePasswordSetup.eState.PASSWORD_SET_PROCESSING -> {
                ProcessingNotify(eLczTokens.Settings.RD_ACCOUNT_PASSWORD_CHANGE_PASSWORD_NEW_SETUP.Get())
            }

            else -> {
                ProcessingNotify(null)
            }
        }
    }
    /*********************************************************/
    /** OPERATION: END                                      **/
    /*********************************************************/
}
