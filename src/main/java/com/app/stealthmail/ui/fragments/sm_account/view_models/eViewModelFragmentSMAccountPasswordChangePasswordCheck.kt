/*
 * Handles the current-password check that opens a password change for an account's SM account. It
 * validates the entered password, passes it to the operation's check sub-operation, and turns the
 * resulting state events into a field error or a warning. It also maps the SM account's connection
 * state onto its own eState for the UI, and can ask the operation to authorize again. Each action
 * finds the email account, then the SM account by ServiceName(), then the password-change
 * operation by operationId, and stops silently at any missing step.
 */
package com.app.stealthmail.ui.fragments.sm_account.view_models

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eOperationSMAccountPasswordChangePasswordCheck
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eSMAccountPasswordChangeCheckStateUpdate
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eSubOperationSMAccountPasswordChangeState
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.fragments.generic.view_models.eViewModelFragmentWithSMAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.utils.eUtilsFormatting

class eViewModelFragmentSMAccountPasswordChangePasswordCheck
    : eViewModelFragmentWithSMAccount( eEventType.SM_ACCOUNT_PASSWORD_CHANGE_CHECK_STATE_UPDATE ) {

    companion object {
        private const val TAG = "eViewModelFragmentSMAccountPasswordChangePasswordCheck"
    }

    // A reduced view of the account state for the UI; OPEN is only the initial value and is not
    // set again by this code.
    enum class eState {
        OPEN,
        AUTHORIZED,
        RECONNECTING,
        LOGGED_OUT
    }

    // Read from the "operation_id" argument, or -1 when that key is absent; a null bundle keeps
    // the current value.
    private var operationId: Int = -1
    private val passwordErrorLiveData = eMutableLiveData<String>( null )
    private val warningLiveData = eMutableLiveData<String>( null )
    // Holds OPEN until the first mapped state update arrives from the base class.
    private val smAccountStateLiveDate = eMutableLiveData( eState.OPEN )
    private val restartRequiredLiveData = eMutableLiveData( false )

    override fun Arguments(_args: Bundle?)
    {
        super.Arguments(_args)
        _args?.let { this.operationId = it.getInt( "operation_id", -1 ) }
    }

    override fun Init()
    {
        super.Init()
        if( this.EmailAddress().isNullOrEmpty() )
        {
            eLog.ERROR( TAG, "[Init] emailAddress/${this.EmailAddress()}" )
            return
        }

        val emailAccount = eCore.Get().AccountsControl().EmailAccountFind( this.EmailAddress() )
        emailAccount?.let {

            val smAccount = it.SMAccountFind( this.ServiceName() )
            smAccount?.let {

                val operation = smAccount.PasswordChangeOperationFind( this.operationId )
                // An operation that has no current sub-operation is logged the same way as a
                // missing operation.
                if( operation?.SubOperation() == null )
                {
                    eLog.ERROR( TAG, "[Init] operation/${this.operationId} NOT found" )
                    return@let
                }

                eLog.DEBUG( TAG, "[Init] operation/${this.operationId} found" )

            }

        }

    }

    fun ObservePasswordError(_owner: LifecycleOwner, _observer: Observer<String>)
    {
        this.passwordErrorLiveData.observe( _owner, _observer )
    }

    fun ObserveWarning(_owner: LifecycleOwner, _observer: Observer<String>)
    {
        this.warningLiveData.observe( _owner, _observer )
    }

    fun ObserveRestartRequest(_owner: LifecycleOwner, _observer: Observer<Boolean>)
    {
        this.restartRequiredLiveData.observe( _owner, _observer )
    }

    fun ObserveSMAccountState(_owner: LifecycleOwner, _observer: Observer<eState>)
    {
        this.smAccountStateLiveDate.observe( _owner, _observer )
    }

    fun PasswordCheck(_password: String?)
    {
        // Only emptiness is checked locally; whether the password is correct is decided by the
        // sub-operation and comes back as a state event.
        if( _password.isNullOrEmpty() )
        {
            this.passwordErrorLiveData.value = eLczTokens.Error.WRONG_PASSWORD_EMPTY.Get()
            return
        }

        val emailAccount: eEmailAccount? = eCore.Get().AccountsControl().EmailAccountFind( this.EmailAddress() )
        emailAccount?.let {

            val smAccount = it.SMAccountFind( this.ServiceName() )
            smAccount?.let {

                val operation = smAccount.PasswordChangeOperationFind( this.operationId )
                operation?.let {

                    val subOperation: eSubOperationSMAccountPasswordChangeState? = operation.SubOperation()
                    // If the operation is no longer at the check step, the password is dropped
                    // with no error.
                    if( subOperation is eOperationSMAccountPasswordChangePasswordCheck )
                    {
                        subOperation.PasswordCheck( _password )
                    }

                }

            }

        }

    }

    // Uses the same lookup chain as PasswordCheck and calls the operation without checking the
    // current account state first.
    fun SMAccountAuthorize()
    {
        val emailAccount = eCore.Get().AccountsControl().EmailAccountFind( this.EmailAddress() )
        emailAccount?.let {

            val smAccount = it.SMAccountFind( this.ServiceName() )
            smAccount?.let {

                val operation = smAccount.PasswordChangeOperationFind( this.operationId )
                operation?.let {

                    operation.SMAccountAuthorize()

                }

            }

        }

    }

    override fun OnEvent(_event: eEventType, _payload: ePayload?)
    {
        when( _event )
        {
            // The payload must be non-null and of the check-update type; !! throws on null and the
            // cast throws on any other type.
            eEventType.SM_ACCOUNT_PASSWORD_CHANGE_CHECK_STATE_UPDATE -> this.OnEventPasswordChangeStateUpdate( _payload!!.Cast() as eSMAccountPasswordChangeCheckStateUpdate )
            else -> super.OnEvent(_event, _payload)
        }

    }

    override fun OnSMAccountStateUpdate(_state: eRDAccountState)
    {
        // The base class handles the state first; this view model then maps it.
        super.OnSMAccountStateUpdate(_state)

        // Only three states are mapped; any other state leaves the last published value, so after
        // RECONNECTING an unmapped state keeps RECONNECTING showing.
        when( _state )
        {

            eRDAccountState.LOGGED_OUT -> {
                this.smAccountStateLiveDate.value = eState.LOGGED_OUT
            }

            eRDAccountState.AUTHORIZED -> {
                this.smAccountStateLiveDate.value = eState.AUTHORIZED
            }

            eRDAccountState.RECONNECTING -> {
                this.smAccountStateLiveDate.value = eState.RECONNECTING
            }

            else -> Unit

        }

    }

    private fun OnEventPasswordChangeStateUpdate(_event: eSMAccountPasswordChangeCheckStateUpdate)
    {
        // This event carries its operation id in the field id; updates for other operations are
        // ignored.
        if( this.operationId != _event.id )
        {
            return
        }

        eLog.DEBUG( TAG, "[OnEventPasswordChangeCheckStateUpdate] state/${_event.state}" )

        when( _event.state )
        {

            // A failed attempt marks the password field, while the service and brute-force
            // failures below go to the warning channel.
            eOperationSMAccountPasswordChangePasswordCheck.eState.PASSWORD_CURRENT_CHECK_FAIL_TRY -> {
                this.passwordErrorLiveData.value = eLczTokens.Error.WRONG_PASSWORD.Get()
            }

            // The warning includes the next allowed try time from NextTryAvailableDT(), formatted
            // by TimestampToStringFull; nothing is shown if the account or operation cannot be
            // found.
            eOperationSMAccountPasswordChangePasswordCheck.eState.PASSWORD_CURRENT_CHECK_FAIL_BRUTE_FORCE -> {

                val emailAccount = eCore.Get().AccountsControl().EmailAccountFind( this.EmailAddress() )
                emailAccount?.let {

                    val smAccount = it.SMAccountFind( this.ServiceName() )
                    smAccount?.let {

                        val operation = smAccount.PasswordChangeOperationFind( this.operationId )
                        operation?.let {
                            this.warningLiveData.value = eLczTokens.Error.RD_PASSWORD_CHANGE_ERROR_BRUTE_FORSE_DT.Get( eUtilsFormatting.TimestampToStringFull( operation.NextTryAvailableDT() ) )
                        }

                    }

                }

            }

            eOperationSMAccountPasswordChangePasswordCheck.eState.PASSWORD_CURRENT_CHECK_FAIL_SERVICE_TEMPORARY_UNAVAILABLE -> {
                this.warningLiveData.value = eLczTokens.Error.RD_PASSWORD_CHANGE_ERROR_SYSTEM.Get()
            }

            // A failure caused by the user shows the same WRONG_PASSWORD field error as a failed
            // try.
            eOperationSMAccountPasswordChangePasswordCheck.eState.PASSWORD_CURRENT_CHECK_FAIL_BY_USER -> {
                this.passwordErrorLiveData.value = eLczTokens.Error.WRONG_PASSWORD.Get()
            }

            else -> Unit

        }

    }

}
