/*
 * Backs the screen for setting a new password during a password-change operation on an SM account.
 * Arguments stores the operation id, Init only logs whether that operation and its sub-operation
 * can be found, and PasswordSetup validates the two inputs before passing the password to the
 * sub-operation. Setup state events for the same operation id come back through OnEvent. They
 * drive the enabled, warning and restart-required live data. Account state updates are mapped to
 * eState for the view.
 */
package com.app.stealthmail.ui.fragments.sm_account.view_models

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eOperationSMAccountPasswordChange
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eOperationSMAccountPasswordChangePasswordSetup
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eSMAccountPasswordChangeSetupStateUpdate
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.fragments.generic.view_models.eViewModelFragmentWithSMAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.utils.eUtilsPassword

/**
 * The event type passed to the base constructor is the one OnEvent handles itself; every other
 * event goes to the base class.
 */
class eViewModelFragmentSMAccountPasswordChangePasswordSetup : eViewModelFragmentWithSMAccount(
    eEventType.SM_ACCOUNT_PASSWORD_CHANGE_SETUP_STATE_UPDATE
) {
    /**
     * OPEN is only the initial value; the other three values are set from the matching
     * eRDAccountState in OnSMAccountStateUpdate.
     */
    enum class eState {
        OPEN,
        AUTHORIZED,
        RECONNECTING,
        LOGGED_OUT,
    }

    companion object {
        private const val TAG = "eViewModelFragmentSMAccountPasswordChangePasswordSetup"
    }

    /**
     * Stays -1 unless Arguments receives a bundle with "operation_id". Both the operation lookup
     * and the event filter compare against it.
     */
    private var operationId : Int = -1
    private val passwordErrorLiveData = eMutableLiveData<String>(null)
    private val passwordConfirmErrorLiveData = eMutableLiveData<String>(null)
    private val warningLiveData = eMutableLiveData<String>(null)
    private val smAccountStateLiveDate = eMutableLiveData<eState>(eState.OPEN)
    /**
     * Set to true by each failure state. The next PasswordSetup call only clears it and returns,
     * so the user must submit again before any validation runs.
     */
    private val restartRequiredLiveData = eMutableLiveData<Boolean>(false)
    /**
     * False only while the sub-operation reports PASSWORD_SET_PROCESSING; each handled failure
     * state sets it back to true.
     */
    private val enabledLiveData = eMutableLiveData<Boolean>(true)

    //<editor-fold desc="public">
    fun ObservePasswordError(_owner : LifecycleOwner, _observer : Observer<String>) {
        passwordErrorLiveData.observe(_owner, _observer)
    }

    fun ObservePasswordConfirmError(_owner : LifecycleOwner, _observer : Observer<String>) {
        passwordConfirmErrorLiveData.observe(_owner, _observer)
    }

    fun ObserveWarning(_owner : LifecycleOwner, _observer : Observer<String>) {
        warningLiveData.observe(_owner, _observer)
    }

    fun ObserveRestartRequest(_owner : LifecycleOwner, _observer : Observer<Boolean>) {
        restartRequiredLiveData.observe(_owner, _observer)
    }

    fun ObserveSMAccountState(_owner : LifecycleOwner, _observer : Observer<eState>) {
        smAccountStateLiveDate.observe(_owner, _observer)
    }

    fun ObserveEnabled(_owner : LifecycleOwner, _observer : Observer<Boolean>) {
        enabledLiveData.observe(_owner, _observer)
    }

    //</editor-fold>

    //<editor-fold desc="eViewModelFragmentWithSMAccount inherited">
    override fun Arguments(_args : Bundle?) {
        super.Arguments(_args)
        if (_args != null) {
            // A bundle without the key also yields -1.
            operationId = _args.getInt("operation_id", -1)
        }
    }

    override fun Init() {
        super.Init()

        // With no email address, Init skips the account lookup entirely.
        if (EmailAddress().isNullOrEmpty()) {
            eLog.ERROR(TAG, "[Init] emailAddress/${EmailAddress()}")
            return
        }

        eCore.Get().AccountsControl().EmailAccountFind(EmailAddress())?.also { _account ->
            val _rdAccount = _account.SMAccountFind(ServiceName()) ?: return@also
            val _operation = _rdAccount.PasswordChangeOperationFind(operationId)

            // The result is only logged and not kept; PasswordSetup repeats the same lookup chain.
            if (_operation?.SubOperation() == null) {
                eLog.ERROR(TAG, "[Init] operation/${operationId} NOT found")
            } else {
                eLog.DEBUG(TAG, "[Init] operation/${operationId} found")
            }
        }
    }

    override fun OnEvent(_event : eEventType, _payload : ePayload?) {
        when(_event) {
            eEventType.SM_ACCOUNT_PASSWORD_CHANGE_SETUP_STATE_UPDATE -> {
                // The payload is force-unwrapped, so a null payload for this event type throws; it
                // is cast to eSMAccountPasswordChangeSetupStateUpdate.
                OnEventPasswordChangeStateUpdate(_payload!!.Cast())
            }
            else -> super.OnEvent(_event, _payload)
        }
    }

    override fun OnSMAccountStateUpdate(_state: eRDAccountState) {
        super.OnSMAccountStateUpdate(_state)
        eLog.DEBUG(TAG, "[OnSMAccountStateUpdate] _state/${_state}")
        // Any other account state leaves the previous eState in place.
        when(_state) {
            eRDAccountState.LOGGED_OUT -> smAccountStateLiveDate.value = eState.LOGGED_OUT
            eRDAccountState.AUTHORIZED -> smAccountStateLiveDate.value = eState.AUTHORIZED
            eRDAccountState.RECONNECTING -> smAccountStateLiveDate.value = eState.RECONNECTING
            else -> {}
        }
    }

    //</editor-fold>

    fun PasswordSetup(
        _password : String?,
        _passwordConfirm : String?
    ) {
        // Example: after PASSWORD_SET_FAIL_BY_TIMEOUT, the first tap only flips this flag to
        // false; the second tap runs the checks below.
        if (restartRequiredLiveData.getValue() == true) {
            restartRequiredLiveData.setValue(false)
            return
        }

        // Checks run in this order and stop at the first failure, which sets exactly one error.
        // Errors set earlier are not cleared here when a later call passes.
        if (_password.isNullOrEmpty()) {
            passwordErrorLiveData.setValue(eLczTokens.Error.WRONG_PASSWORD_EMPTY.Get())
            return
        }
        if (!eUtilsPassword.IsValidPassword(_password)) {
            passwordErrorLiveData.setValue(eLczTokens.Error.WRONG_PASSWORD_PATTERN.Get())
            return
        }
        if (_passwordConfirm.isNullOrEmpty()) {
            passwordConfirmErrorLiveData.setValue(eLczTokens.Error.WRONG_PASSWORD_EMPTY.Get())
            return
        }
        // Example: "abc1" and "abc2" both pass the emptiness checks but fail here with the
        // mismatch error on the confirm field.
        if (_password != _passwordConfirm) {
            passwordConfirmErrorLiveData.setValue(eLczTokens.Error.WRONG_PASSWORD_CONFIRMATION_MISMATCH.Get())
            return
        }

        // If the account, the SM account or the operation is not found, _operation stays null and
        // the call ends with no error shown.
        var _operation : eOperationSMAccountPasswordChange? = null
        eCore.Get().AccountsControl().EmailAccountFind(EmailAddress())?.also { _account ->
            val _rdAccount = _account.SMAccountFind(ServiceName()) ?: return@also
            _operation = _rdAccount.PasswordChangeOperationFind(operationId) ?: return@also
        }

        // The safe cast also turns a sub-operation of another type into a no-op.
        val _passwordChangeSetupSubOperation = _operation?.SubOperation() as? eOperationSMAccountPasswordChangePasswordSetup
        _passwordChangeSetupSubOperation?.PasswordSetup(_password)
    }

    private fun OnEventPasswordChangeStateUpdate(_event : eSMAccountPasswordChangeSetupStateUpdate) {
        eLog.DEBUG(TAG, "[OnEventPasswordChangeStateUpdate]")
        // Events for other operations are dropped, so only this screen's operation affects its
        // live data.
        if (operationId != _event.id) {
            return
        }

        eLog.DEBUG(TAG, "[OnEventPasswordChangeStateUpdate] current operation state/${_event.state}")

        // All three failure states re-enable input, require a restart tap and show a warning; they
        // differ only in the message token. Unlisted states change nothing.
        when(_event.state) {
            eOperationSMAccountPasswordChangePasswordSetup.eState.PASSWORD_SET_PROCESSING -> {
                enabledLiveData.setValue(false)
            }
            eOperationSMAccountPasswordChangePasswordSetup.eState.PASSWORD_SET_FAIL_BY_TIMEOUT -> {
                enabledLiveData.setValue(true)
                restartRequiredLiveData.setValue(true)
                warningLiveData.setValue(eLczTokens.Error.RD_PASSWORD_CHANGE_ERROR_TIMEOUT.Get())
            }
            eOperationSMAccountPasswordChangePasswordSetup.eState.PASSWORD_SET_FAIL_BY_SERVICE_TEMPORARY_INVALID -> {
                enabledLiveData.setValue(true)
                restartRequiredLiveData.setValue(true)
                warningLiveData.setValue(eLczTokens.Error.RD_PASSWORD_CHANGE_ERROR_SYSTEM.Get())
            }
            eOperationSMAccountPasswordChangePasswordSetup.eState.PASSWORD_SET_FAIL_BY_NOT_ALLOWED -> {
                enabledLiveData.setValue(true)
                restartRequiredLiveData.setValue(true)
                warningLiveData.setValue(eLczTokens.Error.RD_PASSWORD_CHANGE_ERROR_NOT_ALLOWED.Get())
            }
            else -> {}
        }
    }
}
