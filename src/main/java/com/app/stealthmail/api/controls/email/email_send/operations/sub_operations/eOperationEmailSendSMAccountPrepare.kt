/*
 * Makes sure the account for serviceId under emailAddress is authorized before an email send
 * continues. SM_ACCOUNT_CHECK finishes at once when that account is already authorized and fails
 * when it cannot be found. Otherwise it starts an authorization sub-operation, whose id is kept in
 * subOperationId. UI events then drive the machine: COMPLETE or FAIL of that sub-operation ends
 * this one, a logout while no sub-operation runs restarts the check, and a reconnect waits until
 * the account is authorized again.
 */
package com.app.stealthmail.api.controls.email.email_send.operations.sub_operations

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.operations.eSMAccountAuthorizationStateUpdate
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.eOperationStealthMailAccountAuthorize
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.email.email_send.operations.eSubOperationEmailSend
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.utils.eUtilsConst

class eOperationEmailSendSMAccountPrepare(_owner: eOperationOwner,
                                                   val id: Int,
                                                   val emailAddress: String,
                                                   val serviceId: String): eSubOperationEmailSend(_owner) {
    companion object {
        private val TAG = "eOperationEmailSendSMAccountPrepare"
    }

    var state: eState = eState.OPEN
        private set

    /**
     * -1 means no authorization sub-operation is running. It is reset when that sub-operation
     * completes or fails, so a later logout can restart the check.
     */
    var subOperationId: Int = -1
        private set

    enum class eState {
        OPEN,
        SM_ACCOUNT_CHECK,
        SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_START,
        SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_STARTED,
        COMPLETE,
        RECONNECTING,
        FAIL,
        FAIL_SM_ACCOUNT_AUTHORIZATION
    }

    override fun Start(): Boolean {
        // The two event types passed here are the ones OnEvent handles; a null payload for either
        // would throw at the !! casts.
        if (super.Start(eEventType.SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE, eEventType.SM_ACCOUNT_STATE_UPDATE)) {
            State(eState.SM_ACCOUNT_CHECK)
            return true
        }
        return false
    }

    override fun Stop() {
        // If the account is no longer found, no sub-operation is stopped. result is set before
        // super.Stop() so the stop is reported as STOPPED.
        val acc = eCore.Get().AccountsControl().EmailAccountFind(emailAddress)
        acc?.OperationAuthorizationFind(subOperationId)?.Stop()

        result = eResult.STOPPED
        super.Stop()
    }

    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        when (_event) {
            eEventType.SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE -> OnEventSMAccountAuthorizationStateUpdate(_payload!!.Cast<eSMAccountAuthorizationStateUpdate>())
            eEventType.SM_ACCOUNT_STATE_UPDATE -> OnEventSMAccountStateUpdate(_payload!!.Cast<eSMAccount>())
            else -> { super.OnEvent(_event, _payload) }
        }
    }

    private fun OnEventSMAccountAuthorizationStateUpdate(_event: eSMAccountAuthorizationStateUpdate) {
        eLog.DEBUG(TAG, "[OnEventSMAccountAuthorizationStateUpdate][$id] subOperationId/$subOperationId _subOperationId/${_event.operationId}")

        // Progress of other authorization operations is ignored, and states other than COMPLETE
        // and FAIL leave this operation waiting.
        if (subOperationId == _event.operationId) {
            when (_event.state) {
                eOperationStealthMailAccountAuthorize.eState.COMPLETE -> {
                    subOperationId = -1
                    State(eState.COMPLETE)
                }
                eOperationStealthMailAccountAuthorize.eState.FAIL -> {
                    subOperationId = -1
                    State(eState.FAIL_SM_ACCOUNT_AUTHORIZATION)
                }
                else -> {  }
            }
        }
    }

    private fun OnEventSMAccountStateUpdate(_smAccount: eSMAccount) {
        if (emailAddress != _smAccount.emailAddress || serviceId != _smAccount.serviceId)
            return

        // Order matters here. An authorized account ends a reconnect wait first. A logout restarts
        // the check only while no sub-operation is running, so a logout during authorization is
        // not acted on in this method.
        when {
            state == eState.RECONNECTING && _smAccount.IsAuthorized() -> State(eState.COMPLETE)
            _smAccount.IsLoggedOut() && eUtilsConst.IsNotValidId(subOperationId) -> {
                eLog.DEBUG(TAG, "[OnEventSMAccountStateUpdate][$id] restart with sm account auth")
                State(eState.SM_ACCOUNT_CHECK)
            }
            _smAccount.IsReconnecting() -> State(eState.RECONNECTING)
        }
    }

    /**
     * As in the recipients-set operation, the field and the UI event come before the entry action.
     * Nested transitions such as SM_ACCOUNT_CHECK to COMPLETE are therefore each broadcast.
     */
    private fun State(_state: eState) {
        eLog.WARNING(TAG, "[State][$id] ${state} => ${_state}")
        state = _state
        eEventRouter.SendEvent(eEventType.EMAIL_SEND_SM_ACCOUNT_PREPARE_STATE_UPDATE, eOperationEmailSendSMAccountPrepareStateUpdate(id, state))

        when (state) {
            eState.SM_ACCOUNT_CHECK -> OnStateSMAccountCheck()
            eState.SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_START -> OnStateSMAccountAuthorizationOperationStart()
            eState.FAIL, eState.FAIL_SM_ACCOUNT_AUTHORIZATION -> OnFail()
            eState.COMPLETE -> {
                Result(eResult.SUCCESS)
            }
            else -> {  }
        }
    }

    private fun OnStateSMAccountCheck() {
        // A null from either lookup, the email account or the service entry, leads to FAIL.
        val sm_account = eCore.Get().AccountsControl().EmailAccountFind(emailAddress)?.SMAccountFind(serviceId)

        if (sm_account != null) {
            when {
                sm_account.IsAuthorized() -> State(eState.COMPLETE)
                else -> State(eState.SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_START)
            }
        }
        else {
            State(eState.FAIL)
        }
    }

    private fun OnStateSMAccountAuthorizationOperationStart() {
        // A missing email account gives -1 through the elvis operator.
        subOperationId = eCore.Get().AccountsControl().EmailAccountFind(emailAddress)?.StealthMailAccountAuthorize(serviceId) ?: -1
        eLog.DEBUG(TAG, "[OnStateSMAccountAuthorizationOperationStart][$id] subOperationId/$subOperationId")

        // If the account is gone or the returned id is not valid, the authorization fails.
        if (eUtilsConst.IsValidId(subOperationId)) {
            State(eState.SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_STARTED)
        }
        else {
            State(eState.FAIL_SM_ACCOUNT_AUTHORIZATION)
        }
    }
}
