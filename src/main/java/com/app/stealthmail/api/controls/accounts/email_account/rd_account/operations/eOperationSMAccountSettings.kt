/*
 * Runs an account-settings flow that first makes sure the stealth account identified by
 * emailAddress and serviceId is authorized. Start passes SM_ACCOUNT_STATE_UPDATE to the base
 * Start, OnEvent handles that event type, and the first transition is posted to the UI thread.
 * From there the private State setter both broadcasts the new state and, for the two check states,
 * runs the next step, so transitions chain recursively within one call. Account state events later
 * move the operation to SETTINGS_START once the account is authorized, or request authorization
 * again after a logout.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations

import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsUiThread

class eOperationSMAccountSettings(_owner: eOperationOwner, val emailAddress: String,
                                  val serviceId: String, val id: Int) : eOperation(_owner) {
    companion object {
        private const val TAG = "eOperationSMAccountSettings"
    }

    // VARs
    private var state: eState = eState.OPEN
    /**
     * Holds the id returned by StealthMailAccountAuthorize, or -1 before any request and whenever
     * no email account matches emailAddress.
     */
    private var operationAuthorizationId: Int = -1


    // ******************************************************************************
    // PUBLIC
    // ******************************************************************************
    override fun Start(): Boolean {
        var result: Boolean = false

        // The first transition is posted rather than run inline, so Start returns before any state
        // update is broadcast; when the base Start returns false, nothing is posted and false is
        // returned.
        if (super.Start(eEventType.SM_ACCOUNT_STATE_UPDATE)) {
            eUtilsUiThread.Post {
                State(eState.AUTHORIZATION_CHECK)
            }

            result = true
        }

        return result
    }

    fun SMAccountAuthorize(): Boolean {
        eLog.DEBUG(TAG, "[SMAccountAuthorize]")
        var result: Boolean = false

        // The Elvis fallback yields -1 when EmailAccountFind finds no account for emailAddress.
        operationAuthorizationId = eCore.Get().AccountsControl().EmailAccountFind(emailAddress)?.StealthMailAccountAuthorize(serviceId)
            ?: -1

        // A valid id moves to AUTHORIZATION_START and returns true; an invalid one sets FAIL and
        // returns false, leaving the invalid id stored for the getter.
        if (eUtilsConst.IsValidId(operationAuthorizationId)) {
            result = true
            State(eState.AUTHORIZATION_START)
        }
        else {
            State(eState.FAIL)
        }

        return result
    }


    // ******************************************************************************
    // CALL BACKs
    // ******************************************************************************
    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        when(_event) {
            eEventType.SM_ACCOUNT_STATE_UPDATE -> {
                // The !! throws if this event arrives without a payload; Cast is resolved to
                // eSMAccount through the handler's parameter type.
                OnEventSMAccountStateUpdate(_payload!!.Cast())
            }

            else -> super.OnEvent(_event, _payload)
        }
    }

    private fun OnEventSMAccountStateUpdate(_smAccount: eSMAccount) {
        eLog.DEBUG(TAG, "[OnEventSMAccountStateUpdate]")

        // Updates for any other email address or service id are ignored by this operation.
        if (_smAccount.emailAddress == emailAddress && _smAccount.serviceId == serviceId) {
            eLog.DEBUG(TAG, "[OnEventSMAccountStateUpdate] is current account")
            // The state check keeps repeated authorized updates from re-broadcasting
            // SETTINGS_START; for example, two authorized events in a row produce a single
            // SETTINGS_START update.
            if (_smAccount.IsAuthorized() && state != eState.SETTINGS_START) {
                State(eState.SETTINGS_START)
            }
            else if (_smAccount.IsLoggedOut()) {
                // After a logout, authorization is requested again through the UI thread with 50
                // passed as the second argument, so it does not run inside this event callback.
                eUtilsUiThread.Post({
                    SMAccountAuthorize()
                }, 50)
            }
        }
    }


    // ******************************************************************************
    // PRIVATE
    // ******************************************************************************
    private fun State(_state: eState) {
        eLog.WARNING(TAG, "[State] ${this.state} => $_state")
        this.state = _state
        // The event is sent before the follow-up handler runs, so for an unauthorized account one
        // call makes listeners see AUTHORIZATION_CHECK, then AUTHORIZATION_STARTING, then
        // AUTHORIZATION_START or FAIL, in that order.
        eEventRouter.SendEvent(eEventType.SM_ACCOUNT_SETTINGS_STATE_UPDATE, eSMAccountSettingsStateUpdate(id, this.state))

        when(this.state) {
            eState.AUTHORIZATION_CHECK -> {
                OnStateAuthorizationCheck()
            }

            eState.AUTHORIZATION_STARTING -> {
                OnStateAuthorizationStarting()
            }

            else -> {}
        }
    }

    private fun OnStateAuthorizationCheck() {
        // A missing email account or a missing service account counts as not authorized and leads
        // to AUTHORIZATION_STARTING.
        var smAccount: eSMAccount? = eCore.Get().AccountsControl().EmailAccountFind(emailAddress)?.SMAccountFind(serviceId)
        if (smAccount != null && smAccount.IsAuthorized()) {
            State(eState.SETTINGS_START)
        }
        else {
            State(eState.AUTHORIZATION_STARTING)
        }
    }

    private fun OnStateAuthorizationStarting() {
        // Resetting the id first means getOperationAuthorizationId reports -1 after a failure in
        // this step instead of a stale id.
        operationAuthorizationId = -1

        // When the core is not initialized, or authorization gives no valid id, the operation
        // moves to FAIL.
        if (eCore.IsInitialized()) {
            operationAuthorizationId = eCore.Get().AccountsControl().EmailAccountFind(emailAddress)?.
                StealthMailAccountAuthorize(serviceId) ?: -1

            if (eUtilsConst.IsValidId(operationAuthorizationId)) {
                State(eState.AUTHORIZATION_START)
            }
            else {
                State(eState.FAIL)
            }
        }
        else {
            State(eState.FAIL)
        }
    }


    // ******************************************************************************
    // GETTERs/SETTEERs
    // ******************************************************************************
    fun getState(): eState {
        return state
    }

    fun getOperationAuthorizationId(): Int {
        return operationAuthorizationId
    }


    // ******************************************************************************
    // DATA CLASSEs
    // ******************************************************************************
    enum class eState {
        OPEN,
        AUTHORIZATION_CHECK,
        AUTHORIZATION_STARTING,
        AUTHORIZATION_START,
        SETTINGS_START,
        FAIL
    }
}
