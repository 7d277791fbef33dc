/*
 * Exchange variant of the settings update that keeps a coarse eState and broadcasts every change
 * to the UI. Start moves to API_UPDATER_CREATED once the executor exists. SettingsApply compares
 * the server URL, domain user name and password with the stored account, then either reports
 * NOTHING_CHANGED or sends the settings to the native side, reusing the stored password when none
 * was typed. Native updates, after the base handling, are folded into eState: each START/PROCESS
 * pair maps to one progress state, SUCCESS becomes COMPLETE followed by OnComplete, and FAIL is
 * mapped by its reason. Every change goes through State.
 */
package com.app.stealthmail.api.controls.accounts.operations

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountAuthorizationFileReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountSettingsUpdateFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountSettingsUpdateState
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountUpdateExchangeSettingsUpdate
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

class eOperationEmailAccountUpdateExchange(_owner: eOperationOwner, _id: Int, _emailAddress: String) : eOperationEmailAccountUpdate(_owner, _id, _emailAddress)
{
    private companion object {
        const val TAG = "eOperationEmailAccountUpdateExchange"
    }
    
    // Top level states
    enum class eState
    {
        // OPEN is the initial value and API_UPDATER_CREATED is set by Start; the checking and
        // saving states follow native progress, while COMPLETE and the FAIL_ values are results
        // set from SUCCESS and FAIL updates.
        OPEN,
        API_UPDATER_CREATED,
        NOTHING_CHANGED,
        CHECKING_CONNECTION_SETTINGS_IMAP,
        CHECKING_CONNECTION_SETTINGS_SMTP,
        CHECKING_CONNECTION_SETTINGS_EWS,
        SAVING_TO_DB,

        COMPLETE,

        FAIL_PASSWORD_INVALID,
        FAIL_EWS_URL_INVALID,
        FAIL_EWS_LOGIN_INVALID,
        FAIL_EWS_UNKNOWN,
        FAIL_EWS_CONNECT,
        FAIL_EWS_BY_SERVICE,
        FAIL_EWS_LOGIN_OR_PASSWORD,
        FAIL_DB_STORING,
    }

    /**
     * Changed only through State, so every transition is also logged and broadcast.
     */
    private var state : eState = eState.OPEN



////////////////////////////////////////////////////////////////////////////////////////////////////
//
//
////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun Start(): Boolean {
        // If the base start or executor creation fails, the state stays OPEN and no event is sent.
        if(!super.Start()) return false
        State(eState.API_UPDATER_CREATED)
        return true
    }


    fun SettingsApply(_serverURL: String?, _domainUserName: String?, _password: String?) {
        // The account is looked up by the address this operation was built with; if none is found,
        // the method returns without a state change or event.
        val account: eEmailAccount? = eCore.Get().AccountsControl().EmailAccountFind(emailAddress)
        if(account == null) return //something strange.

        // Nulls count as empty on both sides, so a null URL equals a stored empty one.
        // NOTHING_CHANGED needs a matching URL, a matching user name and no typed password; any
        // typed password counts as a change, even one equal to the stored value.
        if(_serverURL.orEmpty() == account.EWSServerAddress().orEmpty())
            if(_password.isNullOrEmpty() &&
               _domainUserName.orEmpty() == account.DomainUserName().orEmpty()) {
                // Settings not changed. Nothing to do.
                State(eState.NOTHING_CHANGED)
                return
            }
        // A null or empty password means keep the current one, so the stored password is sent for
        // testing. For example, a changed URL with a blank password sends the new URL with the
        // stored password.
        val passwordToTest = if(_password.isNullOrEmpty()) account.Password()!! else _password

        // URL and user name are passed as given, possibly null; progress comes back later as state
        // updates. A send failure is logged and OnFail is called without changing state here.
        if(!eCore.EventSend(eJNIEventEmailAccountUpdateExchangeSettingsUpdate(id, _serverURL, _domainUserName, passwordToTest)))
        {
            eLog.ERROR(TAG, "[SettingsApply] failed")
            OnFail()
        }
    }



////////////////////////////////////////////////////////////////////////////////////////////////////
//
//
////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun OnNativeOperationStateUpdate(_state: eEmailAccountSettingsUpdateState, _failReason: eEmailAccountSettingsUpdateFailReason, _failReasonSender: eEmailAccountAuthorizationFileReason, _failReasonReceiver: eEmailAccountAuthorizationFileReason) {
        // super runs first, so the edit flag is updated and the executor restart on SUCCESS or
        // FAIL happens before this mapping.
        super.OnNativeOperationStateUpdate(_state, _failReason, _failReasonSender, _failReasonReceiver)

        eLog.DEBUG(TAG, "[OnNativeOperationStateUpdate] _state/"+_state)

        when (_state)
        {
            // START and PROCESS of each check collapse into one eState, so repeated PROCESS
            // updates re-send the same state.
            eEmailAccountSettingsUpdateState.CHECKING_CONNECTION_SETTINGS_IMAP_START,
            eEmailAccountSettingsUpdateState.CHECKING_CONNECTION_SETTINGS_IMAP_PROCESS-> {State(eState.CHECKING_CONNECTION_SETTINGS_IMAP)}

            eEmailAccountSettingsUpdateState.CHECKING_CONNECTION_SETTINGS_SMTP_START,
            eEmailAccountSettingsUpdateState.CHECKING_CONNECTION_SETTINGS_SMTP_PROCESS -> {State(eState.CHECKING_CONNECTION_SETTINGS_SMTP)}

            eEmailAccountSettingsUpdateState.CHECKING_EWS_URL_START,
            eEmailAccountSettingsUpdateState.CHECKING_EWS_URL_PROCESS -> {State(eState.CHECKING_CONNECTION_SETTINGS_EWS)}

            eEmailAccountSettingsUpdateState.SETUP_SETTINGS_START,
            eEmailAccountSettingsUpdateState.SETUP_SETTINGS_PROCESS -> {State(eState.SAVING_TO_DB)}

            // COMPLETE is broadcast before OnComplete, which sends the executor remove event.
            eEmailAccountSettingsUpdateState.SUCCESS -> {
                State(eState.COMPLETE)
                OnComplete()
            }

            eEmailAccountSettingsUpdateState.FAIL -> {
                // FAIL reasons with no matching eState leave the state unchanged and send no
                // event.
                when(_failReason){
                    eEmailAccountSettingsUpdateFailReason.FAIL_PASSWORD_INVALID -> State(eState.FAIL_PASSWORD_INVALID)
                    eEmailAccountSettingsUpdateFailReason.FAIL_DB_STORING -> State(eState.FAIL_DB_STORING)

                    eEmailAccountSettingsUpdateFailReason.FAIL_EWS_URL_INVALID -> State(eState.FAIL_EWS_URL_INVALID)
                    eEmailAccountSettingsUpdateFailReason.FAIL_EWS_LOGIN_INVALID -> State(eState.FAIL_EWS_LOGIN_INVALID)
                    eEmailAccountSettingsUpdateFailReason.FAIL_EWS_LOGIN_OR_PASSWORD -> State(eState.FAIL_EWS_LOGIN_OR_PASSWORD)
                    eEmailAccountSettingsUpdateFailReason.FAIL_EWS_BY_SERVICE -> State(eState.FAIL_EWS_BY_SERVICE)
                    eEmailAccountSettingsUpdateFailReason.FAIL_EWS_CONNECT -> State(eState.FAIL_EWS_CONNECT)
                    eEmailAccountSettingsUpdateFailReason.FAIL_EWS_UNKNOWN -> State(eState.FAIL_EWS_UNKNOWN)

                    else -> {}
                }
            }

            else -> {}
        }

    }


////////////////////////////////////////////////////////////////////////////////////////////////////
//
//
////////////////////////////////////////////////////////////////////////////////////////////////////
    private fun State(_state: eState) {
        // Logs old and new state before assigning, e.g. "OPEN => API_UPDATER_CREATED".
        eLog.WARNING(TAG, "[State] $state => $_state")
        state = _state

        // Sent on every call, even when the state did not change, and carries the operation id
        // along with the new state.
        eEventRouter.SendEvent(
            eEventType.EMAIL_ACCOUNT_UPDATE_EXCHANGE_STATE_UPDATE,
            eEmailAccountUpdateExchangeStateUpdate(id, state)
        )
    }
}
