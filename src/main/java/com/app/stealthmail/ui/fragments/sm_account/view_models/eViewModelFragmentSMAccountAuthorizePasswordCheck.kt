/*
 * Runs the password-check sub-step of an account authorization. Init records whether the operation
 * is a registration. If the current sub-operation is a password check, Init also replays that
 * sub-operation's state, so the live data is correct when the fragment starts. PasswordCheck and
 * PasswordRestore forward to that sub-operation, and OperationStateUpdate turns each state update
 * for the same operation id into a retry error, a warning or the restart flag. Once the restart
 * flag is set, the next PasswordCheck call restarts the whole operation with the stored service
 * name instead of checking a password.
 */
package com.app.stealthmail.ui.fragments.sm_account.view_models

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eOperationSMAccountAuthorizePasswordCheck
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eSMAccountAuthorizationPasswordCheckStateUpdate
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.fragments.generic.view_models.eViewModelFragmentWithSMAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.utils.eUtilsFormatting

class eViewModelFragmentSMAccountAuthorizePasswordCheck()
    : eViewModelFragmentWithSMAccount(eEventType.SM_ACCOUNT_AUTHORIZATION_PASSWORD_CHECK_STATE_UPDATE)
{

    companion object
    {
        private const val TAG = "eViewModelFragmentSMAccountAuthorizePasswordCheck"
    }//companion object

    private var operationId = -1
    /**
     * Holds per-attempt errors, for an empty or wrong password, shown while the user can still try
     * again.
     */
    private var errorTryLiveData = eMutableLiveData<String?>(null)
    private var warningLiveData = eMutableLiveData<String?>(null)
    /**
     * Set true by the failure states that need a new run, and cleared by the next PasswordCheck,
     * which restarts the operation.
     */
    private val restartRequireLiveData = eMutableLiveData<Boolean>(false)
    /**
     * Holds a copy of the operation's isRegistratioin flag, taken once in Init.
     */
    private val isRegistrationLiveData = eMutableLiveData<Boolean>(false)

    fun ObserveTryError(_owner: LifecycleOwner, _observer: Observer<String?>)
    {
        errorTryLiveData.observe(_owner, _observer)
    }//ObserveTryError

    fun ObserveWarning(_owner: LifecycleOwner, _observer: Observer<String?>)
    {
        warningLiveData.observe(_owner, _observer)
    }//ObserveWarning

    fun ObserveRestartRequest(_owner: LifecycleOwner, _observer: Observer<Boolean?>)
    {
        restartRequireLiveData.observe(_owner, _observer)
    }//ObserveRestartRequest

    fun ObserveIsRegistration(_owner: LifecycleOwner, _observer: Observer<Boolean?>)
    {
        isRegistrationLiveData.observe(_owner, _observer)
    }//ObserveIsRegistration

    override fun Arguments(_args: Bundle?)
    {
        super.Arguments(_args)
        if (_args != null)
            operationId = _args.getInt("operation_id", -1)
    }//Arguments

    override fun Init()
    {
        super.Init()
        // Without an address no account or operation can be found, so none of the live data is
        // set.
        if (EmailAddress().isNullOrEmpty())
        {
            eLog.ERROR(TAG, "[Init] emailAddress/${EmailAddress()}")
            return
        }//if

        eCore.Get().AccountsControl()
            .EmailAccountFind(EmailAddress())
            ?.OperationAuthorizationFind(operationId)
            ?.also {
                // Set before the sub-operation is checked, so it is published even when the
                // sub-operation is not a password check.
                isRegistrationLiveData.value = it.isRegistratioin
            }
            ?.SubOperation()
            ?.also {
                when (it)
                {
                    is eOperationSMAccountAuthorizePasswordCheck ->
                    {
                        // Applies the sub-operation's current state, so the warning and restart
                        // flag are right even if the state changed before this fragment existed.
                        OperationStateUpdate(it.State())
                    }//is

                    else -> eLog.ERROR(TAG, "[Init] operation/$operationId NOT found")
                }//when
            }
    }//Init

    fun PasswordCheck(_password: String?)
    {

        // While a restart is pending, the password argument is ignored: the flag is cleared and
        // the operation is restarted with the stored ServiceName.
        if (restartRequireLiveData.value!!)
        {
            restartRequireLiveData.value = false
            (eCore.Get().AccountsControl()
                .EmailAccountFind(EmailAddress()))
                ?.OperationAuthorizationFind(operationId)
                ?.Restart(ServiceName())
            return
        }//if


        // An empty or null password is rejected here without reaching the operation.
        if (_password.isNullOrEmpty())
        {
            errorTryLiveData.value = eLczTokens.Error.WRONG_PASSWORD_EMPTY.Get()
            return
        }//if

        (eCore.Get().AccountsControl()
            .EmailAccountFind(EmailAddress()))
            ?.OperationAuthorizationFind(operationId)
            ?.SubOperation()
            ?.also {
                // Sub-operations of any other type are ignored without an error.
                when(it)
                {
                    is eOperationSMAccountAuthorizePasswordCheck ->
                    {
                        it.PasswordCheck(_password)
                    }//is
                }//when
            }
    }//PasswordCheck

    fun PasswordRestore()
    {
        (eCore.Get().AccountsControl()
            .EmailAccountFind(EmailAddress()))
            ?.OperationAuthorizationFind(operationId)
            ?.SubOperation()
            ?.also {
                when(it)
                {
                    is eOperationSMAccountAuthorizePasswordCheck ->
                    {
                        // Starts the password restore on the sub-operation; for any other
                        // sub-operation type, this method does nothing.
                        it.PasswordRestoreStart()
                    }//is
                }//when
            }
    }//PasswordRestore


    override fun OnEvent(_event: eEventType, _payload: ePayload?)
    {
        when(_event)
        {
            eEventType.SM_ACCOUNT_AUTHORIZATION_PASSWORD_CHECK_STATE_UPDATE ->
            {
                // A null payload throws on !!; the payload is cast to the password-check
                // state-update type.
                OnEventAuthorizationStateUpdate(_payload!!.Cast())
            }//SM_ACCOUNT_AUTHORIZATION_PASSWORD_CHECK_STATE_UPDATE

            else -> super.OnEvent(_event, _payload)
        }//when
    }//OnEvent

    private fun OnEventAuthorizationStateUpdate(_event: eSMAccountAuthorizationPasswordCheckStateUpdate)
    {
        // Updates for other operation ids are dropped, so several authorizations can run without
        // mixing their states.
        if(_event.operationId == operationId)
            OperationStateUpdate(_event.state)
    }//OnEventAuthorizationStateUpdate

    private fun OperationStateUpdate(_state: eOperationSMAccountAuthorizePasswordCheck.eState)
    {
        when (_state)
        {

            // A temporary service failure needs a new run, so it sets the restart flag and a
            // warning rather than a retry error.
            eOperationSMAccountAuthorizePasswordCheck.eState.PASSWORD_CHECK_PROCESSING_FAIL_BY_SERVICE_TEMPORARY_INVALID ->
            {
                restartRequireLiveData.value = true
                warningLiveData.value = eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_SERVICE_TEMPORARY_UNAVAILABLE.Get()
            }//PASSWORD_CHECK_PROCESSING_FAIL_BY_SERVICE_TEMPORARY_INVALID

            // A single counted wrong try sets only the retry error and asks for no restart, so the
            // user can type the password again.
            eOperationSMAccountAuthorizePasswordCheck.eState.PASSWORD_CHECK_PROCESSING_FAIL_BY_BRUTE_FORCE_TRY ->
            {
                errorTryLiveData.value = eLczTokens.Error.WRONG_PASSWORD.Get()
            }//PASSWORD_CHECK_PROCESSING_FAIL_BY_BRUTE_FORCE_TRY

            // Lockout: the warning includes the operation's next allowed attempt time, formatted
            // by TimestampToStringFull; if the operation is not found, only the restart flag is
            // set.
            eOperationSMAccountAuthorizePasswordCheck.eState.PASSWORD_CHECK_PROCESSING_FAIL_BY_BRUTE_FORCE ->
            {
                restartRequireLiveData.value = true
                (eCore.Get().AccountsControl()
                    .EmailAccountFind(EmailAddress()))
                    ?.OperationAuthorizationFind(operationId)
                    ?.also {
                        warningLiveData.value =
                            eLczTokens.Error.RD_PASSWORD_CHANGE_ERROR_BRUTE_FORSE_DT.Get(
                                eUtilsFormatting.TimestampToStringFull(
                                    it.NextTryAvailableDateTime()
                                )
                            )
                    }
            }//PASSWORD_CHECK_PROCESSING_FAIL_BY_BRUTE_FORCE

            // The enter-fail text is built from the current address and service name, in the same
            // way the error screen builds it.
            eOperationSMAccountAuthorizePasswordCheck.eState.FAIL_ENTER ->
            {
                restartRequireLiveData.value = true
                (eCore.Get().AccountsControl()
                    .EmailAccountFind(EmailAddress()))
                    ?.OperationAuthorizationFind(operationId)
                    ?.also {
                        warningLiveData.value = it.EnterFailResult().Lcz(EmailAddress(), ServiceName())
                    }
            }//FAIL_ENTER

            // A connection failure shows a connection hint and requires a restart before the next
            // attempt.
            eOperationSMAccountAuthorizePasswordCheck.eState.FAIL_CONNECT ->
            {
                restartRequireLiveData.value = true
                warningLiveData.value = eLczTokens.Hint.RD_CONNECTION.Get()
            }//FAIL_CONNECT

            else ->
            {

            }//else
        }//when
    }//OperationStateUpdate

}//eViewModelFragmentSMAccountAuthorizePasswordCheck
