/*
 * Runs the password-setup step of an account authorization: it validates a new password and its
 * confirmation, then hands the password to the authorization's current sub-operation if that
 * sub-operation is the password-setup kind. Results come back as state-update events, filtered by
 * operation id. Each failure state sets a restart flag and publishes a warning text. While that
 * flag is true, the next PasswordSetup call restarts the authorization instead of submitting
 * input. Every action finds the email account by address and then the operation by id, and stops
 * silently when either is missing.
 */
package com.app.stealthmail.ui.fragments.sm_account.view_models

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.eOperationStealthMailAccountAuthorize
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.eSubOperationSMAccountAuthorize
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eOperationSMAccountAuthorizePasswordSetup
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eSMAccountAuthorizationPasswordSetupStateUpdate
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.fragments.generic.view_models.eViewModelFragmentWithSMAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.utils.eUtilsPassword

class eViewModelFragmentSMAccountAuthorizePasswordSetup
    : eViewModelFragmentWithSMAccount( eEventType.SM_ACCOUNT_AUTHORIZATION_PASSWORD_SETUP_STATE_UPDATE ) {

    companion object {
        private const val TAG = "eViewModelFragmentSMAccountAuthorizePasswordSetup"
    }

    // Read from the "operation_id" argument, or -1 when that key is absent; every lookup and every
    // incoming event is matched against it.
    private var operationId: Int = -1
    private val passwordErrorLiveData: eMutableLiveData<String> = eMutableLiveData( null )
    private val passwordConfirmErrorLiveData: eMutableLiveData<String> = eMutableLiveData( null )
    private val generalErrorLiveData: eMutableLiveData<String> = eMutableLiveData( null )
    // Set true by any failure state; PasswordSetup reads and clears it to decide between
    // restarting and submitting.
    private val restartRequireLiveData: eMutableLiveData<Boolean> = eMutableLiveData( false )

    override fun Arguments(_args: Bundle?)
    {
        super.Arguments(_args)
        // A null bundle leaves the current id unchanged.
        _args?.let { this.operationId = it.getInt( "operation_id", -1 ) }
    }

    override fun Init()
    {
        super.Init()
        // Init only logs whether the account and operation exist; it publishes nothing and does
        // not stop later calls.
        if( this.EmailAddress().isNullOrEmpty() )
        {
            eLog.ERROR( TAG, "[Init] emailAddress/${this.EmailAddress()}" )
            return
        }

        val emailAccount: eEmailAccount? = eCore.Get().AccountsControl().EmailAccountFind( this.EmailAddress() )
        emailAccount?.let {

            if( it.OperationAuthorizationFind( this.operationId ) == null )
            {
                eLog.ERROR( TAG, "[Init] operation/${this.operationId} NOT found" )
                // return@let leaves only the lambda, which here is also the end of Init.
                return@let
            }

            eLog.DEBUG( TAG, "[Init] operation/${this.operationId} found" )
        }

    }

    fun ObservePasswordError(_owner: LifecycleOwner, _observer: Observer<String>)
    {
        this.passwordErrorLiveData.observe( _owner, _observer )
    }

    fun ObservePasswordConfirmError(_owner: LifecycleOwner, _observer: Observer<String>)
    {
        this.passwordConfirmErrorLiveData.observe( _owner, _observer )
    }

    fun ObserveGeneralError(_owner: LifecycleOwner, _observer: Observer<String>)
    {
        this.generalErrorLiveData.observe( _owner, _observer )
    }

    fun ObserveRestartRequest(_owner: LifecycleOwner, _observer: Observer<Boolean>)
    {
        this.restartRequireLiveData.observe( _owner, _observer )
    }

    fun PasswordSetup(_password: String?, _passwordConfirm: String?)
    {
        // Check if the operation is restartable.
        if( this.restartRequireLiveData.value == true )
        {
          // Cleared before restarting, so one call triggers one restart and the next call
          // validates input again.
          this.restartRequireLiveData.value = false

            val emailAccount: eEmailAccount? = eCore.Get().AccountsControl().EmailAccountFind( this.EmailAddress() )
            emailAccount?.let {
                val authorize: eOperationStealthMailAccountAuthorize? = it.OperationAuthorizationFind( this.operationId )
                authorize?.Restart()
            }

          return
        }

        // Check the input data.
        // Check passwword.
        if( _password.isNullOrEmpty() )
        {
            this.passwordErrorLiveData.value = eLczTokens.Error.WRONG_PASSWORD_EMPTY.Get()
            return
        }
        // _password is smart-cast to non-null here because the empty check above returned for
        // null.
        if( eUtilsPassword.IsValidPassword( _password ) == false )
        {
            this.passwordErrorLiveData.value = eLczTokens.Error.WRONG_PASSWORD_PATTERN.Get()
            return
        }

        // Check password confirmation.
        if( _passwordConfirm.isNullOrEmpty() )
        {
            this.passwordConfirmErrorLiveData.value = eLczTokens.Error.WRONG_PASSWORD_EMPTY.Get()
            return
        }
        // The confirmation is only compared after the password has passed the pattern check, so it
        // needs no pattern check of its own.
        if( _password != _passwordConfirm )
        {
            this.passwordConfirmErrorLiveData.value = eLczTokens.Error.WRONG_PASSWORD_CONFIRMATION_MISMATCH.Get()
            return
        }

        val emailAccount: eEmailAccount? = eCore.Get().AccountsControl().EmailAccountFind( this.EmailAddress() )
        emailAccount?.let {

            val authorize: eOperationStealthMailAccountAuthorize? = it.OperationAuthorizationFind( this.operationId )
            authorize?.let {

                val subOperation: eSubOperationSMAccountAuthorize? = authorize.SubOperation()
                // If the authorization is now in a different sub-operation, the password is
                // dropped without any error being shown.
                if( subOperation is eOperationSMAccountAuthorizePasswordSetup )
                {
                    subOperation.PasswordSetup( _password )
                }

            }

        }

    }

    override fun OnEvent(_event: eEventType, _payload: ePayload?)
    {
        when( _event )
        {
            // The payload must be non-null and of the password-setup update type; !! throws on
            // null and the cast throws on any other type.
            eEventType.SM_ACCOUNT_AUTHORIZATION_PASSWORD_SETUP_STATE_UPDATE -> this.OnEventAuthorizationStateUpdate( _payload!!.Cast() as eSMAccountAuthorizationPasswordSetupStateUpdate )
            else -> super.OnEvent(_event, _payload)
        }

    }

    private fun OnEventAuthorizationStateUpdate(_event: eSMAccountAuthorizationPasswordSetupStateUpdate)
    {
        // Updates that belong to any other operation id are ignored.
        if( _event.operationId != this.operationId )
        {
            return
        }

        // Each failure state listed below sets the restart flag; any other state changes nothing
        // here.
        when( _event.state )
        {
            eOperationSMAccountAuthorizePasswordSetup.eState.PASSWORD_SETUP_PROCESSING_FAIL_BY_TIMEOUT -> {
                this.restartRequireLiveData.value = true
                this.WarningTexUpdate( eLczTokens.RDAccountPasswordForgot.PASSWORD_SET_ERROR_TIMEOUT.Get() )
            }

            eOperationSMAccountAuthorizePasswordSetup.eState.PASSWORD_SETUP_PROCESSING_FAIL_BY_SERVICE_TEMPORARY_INVALID -> {
                this.restartRequireLiveData.value = true
                this.WarningTexUpdate( eLczTokens.RDAccountPasswordForgot.PASSWORD_SET_ERROR_SERVICE_TEMPORARY_INVALID.Get() )
            }

            eOperationSMAccountAuthorizePasswordSetup.eState.PASSWORD_SETUP_PROCESSING_FAIL_BY_NOT_ALLOWED -> {
                this.restartRequireLiveData.value = true
                this.WarningTexUpdate( eLczTokens.RDAccountPasswordForgot.PASSWORD_SET_ERROR_NOT_ALLOWED.Get() )
            }

            eOperationSMAccountAuthorizePasswordSetup.eState.FAIL_CONNECT -> {
                this.restartRequireLiveData.value = true
                this.WarningTexUpdate( eLczTokens.Hint.RD_CONNECTION.Get() )
            }

            // Unlike the other failures, the text comes from the authorization's enter-fail
            // result, localized with the account address and service name; if the account or
            // operation cannot be found, the flag is still set but no warning is published.
            eOperationSMAccountAuthorizePasswordSetup.eState.FAIL_ENTER -> {
                this.restartRequireLiveData.value = true

                val emailAccount: eEmailAccount? = eCore.Get().AccountsControl().EmailAccountFind( this.EmailAddress() )
                emailAccount?.let {

                    val authorize: eOperationStealthMailAccountAuthorize? = it.OperationAuthorizationFind( this.operationId )
                    authorize?.let {
                        this.WarningTexUpdate( it.EnterFailResult().Lcz( emailAccount.EmailAddress(), this.ServiceName() ) )
                    }

                }

            }

            else -> Unit

        }

    }

    // Logs the text and publishes it to the general-error observers; a null value is passed
    // through unchanged.
    private fun WarningTexUpdate(_warning: String?)
    {
        eLog.WARNING( TAG, "[ErrorTextUpdate] _warning/${_warning}" )
        this.generalErrorLiveData.value = _warning
    }

}
