/*
 * Turns progress updates from an account authorization operation into the busy title and spinner
 * state that an activity view model exposes. The constructor adds four authorization event types
 * to the types a subclass asks for. OnEvent sends each of those four to its own handler and passes
 * every other type up to eViewModelActivityWithProgress. Each handler first compares the event's
 * operationId with authorizationOperationId, so only the operation this view model follows changes
 * the screen. On a match, the state is mapped to a localized title through ProcessingNotify, and
 * states with no title clear it.
 */
package com.app.stealthmail.ui.view_models.generic

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.operations.eSMAccountAuthorizationStateUpdate
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.eOperationStealthMailAccountAuthorize
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eOperationSMAccountAuthorizeApproveCode
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eOperationSMAccountAuthorizePasswordCheck
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eOperationSMAccountAuthorizePasswordSetup
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eSMAccountAuthorizationApproveCodeStateUpdate
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eSMAccountAuthorizationPasswordCheckStateUpdate
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eSMAccountAuthorizationPasswordSetupStateUpdate
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload

open class eViewModelActivityWithAuthorization : eViewModelActivityWithProgress {
    /**
     * The subclass's own event types go through eEventRouter.Merge together with the four
     * authorization update types, so every subclass passes these four to the superclass without
     * listing them.
     */
    constructor(vararg _events: eEventType): super(
            *eEventRouter.Merge(
                    _events,
                    eEventType.SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE,
                    eEventType.SM_ACCOUNT_AUTHORIZATION_APPROVE_CODE_STATE_UPDATE,
                    eEventType.SM_ACCOUNT_AUTHORIZATION_PASSWORD_SETUP_STATE_UPDATE,
                    eEventType.SM_ACCOUNT_AUTHORIZATION_PASSWORD_CHECK_STATE_UPDATE)
                                      )

    companion object {
        private const val TAG = "eViewModelActivityWithAuthorization"
    }

    /**
     * Id of the authorization operation this view model follows; the handlers below act only on
     * events whose operationId equals it. At the default -1 an event is taken only if it also
     * carries -1, so for updates to show, this has to hold the id of the running operation.
     */
    protected var authorizationOperationId: Int = -1
    /**
     * Observable operation id for the UI, starting at -1. This class writes neither it nor
     * authorizationOperationId, so the two change only where a subclass sets them, each on its
     * own.
     */
    protected val authorizationOperationIdLiveData: eMutableLiveData<Int> = eMutableLiveData(-1)

    fun ObserveAuthorizationOperationId(_owner: LifecycleOwner, _observer: Observer<Int>) {
        authorizationOperationIdLiveData.observe(_owner, _observer)
    }

    /**
     * The payloads of the four authorization types are unwrapped with !!, so such an event sent
     * with a null payload throws a NullPointerException instead of reaching a handler.
     */
    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        when (_event) {
            eEventType.SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE -> {
                OnEventSMAccountAuthorizationStateUpdate(_payload!!.Cast())
            }
            eEventType.SM_ACCOUNT_AUTHORIZATION_APPROVE_CODE_STATE_UPDATE -> {
                OnEventSMAccountAuthorizationApproveCodeStateUpdate(_payload!!.Cast())
            }
            eEventType.SM_ACCOUNT_AUTHORIZATION_PASSWORD_SETUP_STATE_UPDATE -> {
                OnEventSMAccountAuthorizationPasswordSetupStateUpdate(_payload!!.Cast())
            }
            eEventType.SM_ACCOUNT_AUTHORIZATION_PASSWORD_CHECK_STATE_UPDATE -> {
                OnEventSMAccountAuthorizationPasswordCheckStateUpdate(_payload!!.Cast())
            }
            else -> {
                // Every other event type goes to the base class's OnEvent.
                super.OnEvent(_event, _payload)
            }
        }
    }

    private fun OnEventSMAccountAuthorizationStateUpdate(_event: eSMAccountAuthorizationStateUpdate) {
        eLog.DEBUG(TAG, "[OnEventSMAccountAuthorizationStateUpdate]")
        // An update from any other operation is dropped without touching the title or the spinner.
        if (authorizationOperationId == _event.operationId) {
            eLog.DEBUG(TAG, "[OnEventSMAccountAuthorizationStateUpdate] process state/${_event.state}")
            // Example: CRYPTO_CHANNEL_SETUP shows the PREPARING_CRYPTO_CHANEL text with the
            // spinner on. COMPLETE and any state not listed call ProcessingNotify(null), which
            // clears the title and turns the spinner off.
            when (_event.state) {
                // OPEN and the two authorize states share the INITIALIZING text, so the user sees
                // one message across these early steps.
                eOperationStealthMailAccountAuthorize.eState.OPEN -> ProcessingNotify(eLczTokens.RDAccount.INITIALIZING.Get())
                eOperationStealthMailAccountAuthorize.eState.SM_ACCOUNT_AUTHORIZE -> ProcessingNotify(eLczTokens.RDAccount.INITIALIZING.Get())
                eOperationStealthMailAccountAuthorize.eState.SM_ACCOUNT_AUTHORIZE_INITIALIZATION -> ProcessingNotify(eLczTokens.RDAccount.INITIALIZING.Get())
                eOperationStealthMailAccountAuthorize.eState.CRYPTO_CHANNEL_SETUP -> ProcessingNotify(eLczTokens.RDAccount.PREPARING_CRYPTO_CHANEL.Get())
                eOperationStealthMailAccountAuthorize.eState.START_LOGIN -> ProcessingNotify(eLczTokens.RDAccount.LOGIN.Get())
                eOperationStealthMailAccountAuthorize.eState.START_REGISTRATION -> ProcessingNotify(eLczTokens.RDAccount.REGISTRATION.Get())
                eOperationStealthMailAccountAuthorize.eState.START_PASSWORD_RESTORE -> ProcessingNotify(eLczTokens.RDAccount.PASSWORD_UPDATING.Get())
                eOperationStealthMailAccountAuthorize.eState.COMPLETE -> ProcessingNotify(null)
                else -> ProcessingNotify(null)
            }
        }
    }

    private fun OnEventSMAccountAuthorizationApproveCodeStateUpdate(_event: eSMAccountAuthorizationApproveCodeStateUpdate) {
        eLog.DEBUG(TAG, "[OnEventSMAccountAuthorizationApproveCodeStateUpdate]")
        if (authorizationOperationId == _event.operationId) {
            eLog.DEBUG(TAG, "[OnEventSMAccountAuthorizationApproveCodeStateUpdate] process state/${_event.state}")
            // The normal and the password-restore code checks both show the same VERIFYING text;
            // any other state of this sub-operation ends the busy display.
            when (_event.state) {
                eOperationSMAccountAuthorizeApproveCode.eState.PASSWORD_RESTORE_APPROVE_CODE_PROCESSING,
                eOperationSMAccountAuthorizeApproveCode.eState.APPROVE_CODE_PROCESSING -> ProcessingNotify(eLczTokens.RDAccount.VERIFYING.Get())
                else -> ProcessingNotify(null)
            }
        }
    }

    private fun OnEventSMAccountAuthorizationPasswordSetupStateUpdate(_event: eSMAccountAuthorizationPasswordSetupStateUpdate) {
        eLog.DEBUG(TAG, "[OnEventSMAccountAuthorizationPasswordSetupStateUpdate]")
        if (authorizationOperationId == _event.operationId) {
            eLog.DEBUG(TAG, "[OnEventSMAccountAuthorizationPasswordSetupStateUpdate] process state/${_event.state}")
            // Setting a new password and setting one during a restore both show PASSWORD_SETTING;
            // every other state clears the title and the spinner.
            when (_event.state) {
                eOperationSMAccountAuthorizePasswordSetup.eState.PASSWORD_RESTORE_PASSWORD_SET_PROCESSING,
                eOperationSMAccountAuthorizePasswordSetup.eState.PASSWORD_SETUP_PROCESSING -> ProcessingNotify(eLczTokens.RDAccount.PASSWORD_SETTING.Get())

                else -> ProcessingNotify(null)
            }
        }
    }

    private fun OnEventSMAccountAuthorizationPasswordCheckStateUpdate(_event: eSMAccountAuthorizationPasswordCheckStateUpdate) {
        eLog.DEBUG(TAG, "[OnEventSMAccountAuthorizationPasswordCheckStateUpdate]")
        if (authorizationOperationId == _event.operationId) {
            eLog.DEBUG(TAG, "[OnEventSMAccountAuthorizationPasswordCheckStateUpdate] process state/${_event.state}")
            // Only PASSWORD_CHECK_PROCESSING keeps the spinner on, with the AUTHORIZING text.
            when (_event.state) {
                eOperationSMAccountAuthorizePasswordCheck.eState.PASSWORD_CHECK_PROCESSING -> ProcessingNotify(eLczTokens.RDAccount.AUTHORIZING.Get())
                else -> ProcessingNotify(null)
            }
        }
    }
}
