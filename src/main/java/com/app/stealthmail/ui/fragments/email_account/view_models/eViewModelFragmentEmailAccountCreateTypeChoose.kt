/*
 * Forwards a chosen email account type to an account-create operation, which it finds by an id
 * passed in the fragment arguments, and tracks whether the choice controls are enabled. Arguments
 * must run before Init and EmailAccountCreate, or operationId stays -1. The three event types
 * given to the base constructor are the ones OnEvent routes to handlers here, and every other
 * event falls through to the base. One Boolean live data starts true and is set false in two
 * cases: when a type is chosen, and when an OAuth update reports the wait-for-redirect state.
 */
package com.app.stealthmail.ui.fragments.email_account.view_models

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountType
import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountCreateEWSStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountCreateIMAPStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountCreateOAuthStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountCreateOAuth
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import com.app.stealthmail.utils.eUtilsConst

/**
 * The base constructor receives the three create-state event types that OnEvent dispatches below.
 */
class eViewModelFragmentEmailAccountCreateTypeChoose : eViewModelFragment(
    eEventType.EMAIL_ACCOUNT_CREATE_IMAP_STATE_UPDATE,
    eEventType.EMAIL_ACCOUNT_CREATE_EWS_STATE_UPDATE,
    eEventType.EMAIL_ACCOUNT_CREATE_OAUTH_STATE_UPDATE
) {
    companion object {
        // ---------------------------------------------------------------------
        // Constants
        private const val TAG = "eViewModelFragmentEmailAccountCreateTypeChoose"
    }
    // -------------------------------------------------------------------------
    // Variables
    private var operationId: Int = -1
    /**
     * Starts true and is only ever set to false within this class.
     */
    private val enabledLiveData: eMutableLiveData<Boolean> = eMutableLiveData(true)

    // -------------------------------------------------------------------------
    // View Model LifeCycle
    override fun Arguments(_args: Bundle?) {
        super.Arguments(_args)
        // A null bundle and a missing "operation_id" key both leave the id at -1.
        operationId = _args?.getInt("operation_id",-1) ?: -1
    }

    override fun Init() {
        super.Init()
        // Init only checks that the id is valid and that a matching operation exists, and logs an
        // error and returns if either check fails.
        if (eUtilsConst.IsNotValidId(operationId)){
            eLog.ERROR(TAG,"[Init] failed")
            return
        }
        // find operation
        val operation = eCore.Get().AccountsControl().EmailAccountCreateOperationFind(operationId) ?: run {
            eLog.ERROR(TAG,"[Init] failed - operation not found")
            return
        }
    }

    // -------------------------------------------------------------------------
    // Helpers
    fun ObserveEnabled(_owner: LifecycleOwner,_observer: Observer<Boolean>){
        enabledLiveData.observe(_owner,_observer)
    }

    /**
     * Disabling comes before the lookup, so the controls stay disabled even when no operation
     * matches operationId.
     */
    fun EmailAccountCreate(_accountType: eEmailAccountType){
        enabledLiveData.value = false
        // find operation
        val operation = eCore.Get().AccountsControl().EmailAccountCreateOperationFind(operationId) ?: run {
            eLog.ERROR(TAG,"[Init] failed - operation not found")
            return
        }
        // Hands the type to the operation, which reports progress back through the state-update
        // events handled in OnEvent.
        operation.AccountCreateWithType(_accountType)
    }

    // -------------------------------------------------------------------------
    // Event
    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        when (_event) {
            // The payload is forced non-null with !!, so each of these three events must carry a
            // payload or a NullPointerException is thrown.
            eEventType.EMAIL_ACCOUNT_CREATE_IMAP_STATE_UPDATE -> OnEventAccountCreateIMAPStateUpdate(_payload!!.Cast())
            eEventType.EMAIL_ACCOUNT_CREATE_EWS_STATE_UPDATE -> OnEventAccountCreateEWSStateUpdate(_payload!!.Cast())
            eEventType.EMAIL_ACCOUNT_CREATE_OAUTH_STATE_UPDATE -> OnEventAccountCreateOAuthStateUpdate(_payload!!.Cast())
            else -> super.OnEvent(_event, _payload)
        }
    }

    private fun OnEventAccountCreateIMAPStateUpdate(_event: eEmailAccountCreateIMAPStateUpdate) {

    }
    private fun OnEventAccountCreateEWSStateUpdate(_event: eEmailAccountCreateEWSStateUpdate) {

    }
    /**
     * Only S_WAIT_FOR_REDIRECT_URL changes anything here, and it disables the controls; every
     * other OAuth state leaves the live data as it is.
     */
    private fun OnEventAccountCreateOAuthStateUpdate(_event: eEmailAccountCreateOAuthStateUpdate) {
        when (_event.state) {
            eOperationEmailAccountCreateOAuth.eState.S_WAIT_FOR_REDIRECT_URL -> {
                enabledLiveData.value = false
            }
            else -> {

            }
        }
    }
}
