/*
 * View model for one SM account, looked up by email address and service name each time through
 * SMAccount(). PreInit stores the address, the service name and an operation id. Init then starts
 * one settings operation and publishes its id. The operation's state events drive stateLiveData
 * and the processing notice. onCleared stops the operation only if this instance started it, and
 * removal reports success through the SM_ACCOUNT_REMOVED event.
 */
package com.app.stealthmail.ui.activities.settings.sm_account.view_models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eOperationSMAccountSettings
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eSMAccountSettingsStateUpdate
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivityWithAuthorization
import com.app.stealthmail.utils.eUtilsConst

/**
 * Runs the SM account's settings operation: authorizes the account when needed, then shows its
 * settings; also removes the account on request.
 */
class eViewModelSMAccountSettings : eViewModelActivityWithAuthorization(
    eEventType.SM_ACCOUNT_SETTINGS_STATE_UPDATE,
    eEventType.SM_ACCOUNT_REMOVED
) {
    /**
     * OPEN until a relevant event arrives. AUTHORIZATION_START and SETTINGS_START mirror operation
     * states, and SM_ACCOUNT_REMOVED comes from the removal event.
     */
    enum class eState {
        OPEN,
        AUTHORIZATION_START,
        SETTINGS_START,
        SM_ACCOUNT_REMOVED
    }

    private var emailAddress: String? = null
    private var serviceName: String? = null
    /**
     * Set by PreInit, then replaced by the id of the operation Init starts. State events with any
     * other id are ignored.
     */
    private var operationId = -1
    /**
     * Set once this view model has started its own operation; an id restored from saved state
     * belongs to an operation stopped when the previous view model was cleared.
     */
    private var operationStarted = false
    /**
     * Publishes the id that Init obtained, or -1 when no operation could be started.
     */
    private val operationIdLiveData = eMutableLiveData(-1)
    private val stateLiveData = eMutableLiveData(eState.OPEN)

    fun ObserveState(_owner: LifecycleOwner, _observer: Observer<eState>) {
        stateLiveData.observe(_owner, _observer)
    }

    fun ObserveOperationId(_owner: LifecycleOwner, _observer: Observer<Int>) {
        operationIdLiveData.observe(_owner, _observer)
    }

    /**
     * Must come before Init, because Init finds the SM account through the address and service
     * name stored here.
     */
    fun PreInit(_emailAddress: String?, _serviceName: String?, _operationId: Int) {
        emailAddress = _emailAddress
        serviceName = _serviceName
        operationId = _operationId
    }

    /**
     * Returns false when the base Init fails or no valid operation starts, and a failed start is
     * retried on the next call. Once an operation has started, further calls return true without
     * starting another. For example, a missing SM account gives -1, publishes -1 and returns
     * false.
     */
    override fun Init(): Boolean {
        if (!super.Init()) return false
        if (!operationStarted) {
            operationId = SMAccount()?.OperationSettingsStart() ?: -1
            operationIdLiveData.value = operationId
            operationStarted = eUtilsConst.IsValidId(operationId)
            if (operationStarted) ProcessingNotify(eLczTokens.RDAccount.INITIALIZING.Get())
        }
        return operationStarted
    }

    override fun onCleared() {
        // The operation is found again by id. If the account or the operation is already gone,
        // nothing is stopped.
        if (operationStarted) SMAccount()?.OperationSettingsFind(operationId)?.Stop()
        super.onCleared()
    }

    /**
     * Nothing is removed and no notice shows when the service name is null or no email account
     * matches the address.
     */
    fun SMAccountRemove() {
        val serviceName = serviceName ?: return
        eCore.Get().AccountsControl().EmailAccountFind(emailAddress)?.let {
            it.StealthMailAccountRemove(serviceName)
            ProcessingNotify(eLczTokens.General.REMOVING.Get())
        }
    }

    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        when (_event) {
            // The payload must be non-null for both events; a null payload throws at the !!.
            eEventType.SM_ACCOUNT_SETTINGS_STATE_UPDATE -> OnEventSettingsStateUpdate(_payload!!.Cast())
            eEventType.SM_ACCOUNT_REMOVED -> OnEventSMAccountRemoved(_payload!!.Cast())
            else -> super.OnEvent(_event, _payload)
        }
    }

    private fun OnEventSettingsStateUpdate(_event: eSMAccountSettingsStateUpdate) {
        // Only events for this view model's current operation id count.
        if (_event.id != operationId) return
        when (_event.state) {
            eOperationSMAccountSettings.eState.AUTHORIZATION_START -> {
                // The authorization id is published before the state, so the screen navigates with it.
                authorizationOperationId = SMAccount()?.OperationSettingsFind(operationId)?.getOperationAuthorizationId() ?: -1
                authorizationOperationIdLiveData.value = authorizationOperationId
                stateLiveData.value = eState.AUTHORIZATION_START
            }
            eOperationSMAccountSettings.eState.SETTINGS_START -> {
                ProcessingNotify(null)
                stateLiveData.value = eState.SETTINGS_START
            }
            // FAIL only clears the processing notice; stateLiveData keeps its last value.
            eOperationSMAccountSettings.eState.FAIL -> ProcessingNotify(null)
            else -> {}
        }
    }

    private fun OnEventSMAccountRemoved(_smAccount: eSMAccount) {
        // Both parts must match: the address, and the account's serviceId compared with the stored
        // service name.
        if (_smAccount.emailAddress == emailAddress && _smAccount.serviceId == serviceName) {
            ProcessingNotify(eLczTokens.General.SUCCESS.Get(), false)
            stateLiveData.value = eState.SM_ACCOUNT_REMOVED
        }
    }

    /**
     * Looked up fresh on every call, so it returns null once the email account or its SM account
     * is gone.
     */
    private fun SMAccount(): eSMAccount? =
        eCore.Get().AccountsControl().EmailAccountFind(emailAddress)?.SMAccountFind(serviceName)
}
