/*
 * Shows why an account authorization failed and lets the user restart it. Arguments supplies the
 * operation id and an optional first message under EXTRA_ERROR, and Init publishes that message.
 * Later, each FAIL_ENTER state update for the same operation id replaces the message with that
 * operation's localized enter-fail result. Restart looks the operation up again by address and id
 * and restarts it.
 */
package com.app.stealthmail.ui.fragments.sm_account.view_models

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.api.controls.accounts.email_account.operations.eSMAccountAuthorizationStateUpdate
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.eOperationStealthMailAccountAuthorize
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.fragments.generic.view_models.eViewModelFragmentWithSMAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.utils.eUtilsConst

class eViewModelFragmentSMAccountAuthorizeError(): eViewModelFragmentWithSMAccount(eEventType.SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE)
{
    companion object
    {
        // Bundle key under which the caller passes the first error text, read in Arguments.
        const val EXTRA_ERROR = "error"
        private const val TAG = "eViewModelFragmentSMAccountAuthorizeError"
    }//companion object

    private var operationId = -1
    private var error: String? = null
    private val errorLiveData = eMutableLiveData<String?>(null)

    override fun Arguments(_args: Bundle?)
    {
        super.Arguments(_args)
        if (_args != null)
        {
            operationId = _args.getInt("operation_id", -1)
            error = _args.getString(EXTRA_ERROR, null)
        }//if
    }//Arguments

    fun ObserveError(_owner: LifecycleOwner, _observer: Observer<String?>)
    {
        errorLiveData.observe(_owner, _observer)
    }//ObserveError

    override fun Init()
    {
        super.Init()
        // This only logs; Init goes on and still publishes the error text it was given.
        if (eUtilsConst.IsNotValidId(operationId))
        {
            eLog.ERROR(TAG, "[Init] invalid operation ID")
        }//if

        // A null message is skipped, so the live data keeps its first value of null.
        if (error != null)
            errorLiveData.value = error
    }//Init

    /**
     * The operation is looked up again on each call rather than kept; if any link in the chain is
     * missing, the call does nothing. Here Restart gets no service name.
     */
    fun Restart()
    {
        (eCore.Get().AccountsControl()
            .EmailAccountFind(EmailAddress()))
            ?.OperationAuthorizationFind(operationId)
            ?.Restart()
    }//Restart

    override fun OnEvent(_event: eEventType, _payload: ePayload?)
    {
        when(_event)
        {
            eEventType.SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE ->
            {
                OnEventSMAccountAuthStateUpdate(_payload!!.Cast())
            }//SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE

            else -> super.OnEvent(_event, _payload)
        }//when
    }//OnEvent

    private fun OnEventSMAccountAuthStateUpdate(_event: eSMAccountAuthorizationStateUpdate)
    {
        eLog.DEBUG(TAG, "[OnEventSMAccountAuthStateUpdate] _operationId/${_event.operationId} operationId/$operationId")

        // Ignores updates for other operations and every state except FAIL_ENTER; for example, an
        // update for id 7 while this holds 5 returns here.
        if ((_event.operationId != operationId) ||
            (_event.state != eOperationStealthMailAccountAuthorize.eState.FAIL_ENTER))
            return

        val emailAccount = eCore.Get().AccountsControl()
            .EmailAccountFind(EmailAddress())
            ?: return

        val operation = emailAccount
            .OperationAuthorizationFind(operationId)
            ?: return

        // The message is built from the account's own address and the stored service name.
        errorLiveData.value = operation.EnterFailResult().Lcz(emailAccount.EmailAddress(), ServiceName())
    }//OnEventSMAccountAuthStateUpdate

}//eViewModelFragmentSMAccountAuthorizeError
