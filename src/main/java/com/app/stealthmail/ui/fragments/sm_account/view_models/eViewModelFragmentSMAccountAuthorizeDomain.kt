/*
 * Handles choosing a service name for an account authorization and checking it before it is
 * stored. Arguments reads an operation id, and Init uses that id to find the authorization
 * operation on the current email account, so Arguments must run before Init.
 * SMAccountServiceNameApply checks a submitted name for emptiness, format and duplicates. The
 * first failure goes to the observed error text, and a name that passes all checks is stored
 * through the base class's ServiceName. While the restart flag is set, the next submitted name
 * restarts the held operation instead of being checked.
 */
package com.app.stealthmail.ui.fragments.sm_account.view_models

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.api.controls.accounts.email_account.operations.eSMAccountAuthorizationStateUpdate
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.eOperationStealthMailAccountAuthorize
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.fragments.generic.view_models.eViewModelFragmentWithSMAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentSMAccountAuthorizeDomain()
    : eViewModelFragmentWithSMAccount(eEventType.SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE)
{

    companion object
    {
        private const val TAG = "eViewModelFragmentSMAccountAuthorizeDomain"
    }//companion object

    /**
     * -1 means no id was given; it stays -1 when the arguments are null or lack the "operation_id"
     * key.
     */
    private var operationId = -1
    /**
     * Set only in Init; it stays null if the address is empty, the account is missing or no
     * authorization matches the id, and the ?. call below then does nothing.
     */
    private var operation: eOperationStealthMailAccountAuthorize? = null
    private val errorTextLiveData = eMutableLiveData<String?>(null)
    private val warningTextLiveData = eMutableLiveData<String?>(null)
    /**
     * Starts false so that the !! read in SMAccountServiceNameApply always finds a value.
     */
    private val restartRequireLiveData = eMutableLiveData<Boolean>(false)

    fun ObserveErrorText(_owner: LifecycleOwner, _observer: Observer<String?>)
    {
        errorTextLiveData.observe(_owner, _observer)
    }//ObserveErrorText

    fun ObserveWarningText(_owner: LifecycleOwner, _observer: Observer<String?>)
    {
        warningTextLiveData.observe(_owner, _observer)
    }//ObserveWarningText

    fun ObserveRestartRequest(_owner: LifecycleOwner, _observer: Observer<Boolean>)
    {
        restartRequireLiveData.observe(_owner, _observer)
    }//ObserveRestartRequest

    override fun Arguments(_args: Bundle?)
    {
        super.Arguments(_args)
        if (_args != null)
            // Stored here so that Init, which runs afterwards, can look the operation up by this
            // id.
            operationId = _args.getInt("operation_id", -1)
    }//Arguments

    override fun Init()
    {
        eLog.DEBUG(TAG, "[Init]")
        super.Init()
        // Without an address there is no account to search, so the operation stays null.
        if (EmailAddress().isNullOrEmpty())
        {
            eLog.ERROR(TAG, "[Init] emailAddress/${EmailAddress()}")
            return
        }//if

        val emailAccount = eCore.Get().AccountsControl().EmailAccountFind(
            EmailAddress()
        )

        if (emailAccount != null)
            operation = emailAccount.OperationAuthorizationFind(operationId)

        if (operation == null)
            eLog.ERROR(TAG, "[Init] operation/$operationId NOT found")
        else
            eLog.DEBUG(TAG, "[Init] operation/$operationId found")

    }//Init

    fun SMAccountServiceNameApply(_smAccountServiceName: String?)
    {

        // Restart path: the flag is cleared first so the next submit is checked normally again;
        // the name is stored and passed to Restart, and the checks below are skipped.
        if (restartRequireLiveData.value!!)
        {
            restartRequireLiveData.value = false
            ServiceName(_smAccountServiceName)
            operation?.Restart(_smAccountServiceName)
            return
        }//if

        // The checks run in the order empty, format, duplicate, and the first failure sets the
        // error text and returns, so only one message is shown at a time.
        if (_smAccountServiceName.isNullOrBlank())
        {
            ErrorTextUpdate(eLczTokens.RDAccount.RD_ACCOUNT_CREATE_SERVICE_NAME_EMPTY.Get())
            return
        }//if

        // Accepts one or more dot-terminated labels plus a final label, each 1 to 63 letters,
        // digits or hyphens that neither starts nor ends with a hyphen; for example
        // "mail.example.org" matches, while "localhost" (no dot) and "-a.com" (leading hyphen) do
        // not.
        val serviceNameRegex = "^([a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?$".toRegex()

        if (!serviceNameRegex.matches(_smAccountServiceName))
        {
            ErrorTextUpdate(eLczTokens.RDAccount.RD_ACCOUNT_CREATE_SERVICE_NAME_INVALID.Get())
            return
        }//if


        val core = eCore.Get()
        // If the email account is not found, the chain yields null, which counts as no duplicate
        // and lets the name through.
        val smAccount = core.AccountsControl().EmailAccountFind(EmailAddress())
            ?.SMAccountFind(_smAccountServiceName)

        if (smAccount != null)
        {
            ErrorTextUpdate(eLczTokens.RDAccount.RD_ACCOUNT_CREATE_SERVICE_NAME_EXIST.Get())
            return
        }//if

        // Only a name that passed all three checks gets here; an earlier error text is left as it
        // was.
        ServiceName(_smAccountServiceName)
    }//SMAccountServiceNameApply

    override fun OnEvent(_event: eEventType, _payload: ePayload?)
    {
        when(_event)
        {
            eEventType.SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE ->
            {
                // A null payload throws on !!; the payload is cast to the authorization
                // state-update type.
                OnEventSMAccountAuthorizationStateUpdate(_payload!!.Cast())
            }//SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE

            else -> super.OnEvent(_event, _payload)
        }//when
    }//OnEvent

    private fun OnEventSMAccountAuthorizationStateUpdate(_event: eSMAccountAuthorizationStateUpdate)
    {
        val operationId = _event.operationId

    }//OnEventSMAccountAuthorizationStateUpdate

    private fun ErrorTextUpdate(_error: String?)
    {
        //Only error state
        eLog.WARNING(TAG, "[ErrorTextUpdate] _error/$_error")
        // Passing null clears the error text shown to observers.
        errorTextLiveData.value = _error
    }//ErrorTextUpdate
    private fun WarningTexUpdate(_warning: String?)
    {
        eLog.WARNING(TAG, "[ErrorTextUpdate] _warning/$_warning")
        warningTextLiveData.value = _warning
    }//WarningTexUpdate

}//eViewModelFragmentSMAccountAuthorizeDomain
