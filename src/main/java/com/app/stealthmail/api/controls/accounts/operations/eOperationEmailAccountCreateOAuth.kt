/*
 * Drives the creation of an OAuth email account for the given account type, as a state machine
 * tied to a native operation. CredentialSetup sends a URL to native code. Native code answers
 * through JNI events with a URL and, separately, the account's email address, and both are matched
 * by operation id. Native state reports move the operation to saving, search, finished or failure,
 * and every local state change is broadcast to the UI router with the operation id.
 */
package com.app.stealthmail.api.controls.accounts.operations

import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountCreateState
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountType
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountCreateApiExecutorOAuthCredentialSetup
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountCreateApiExecutorOAuthEmailAddress
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload

class eOperationEmailAccountCreateOAuth(
    _owner: eOperationOwner,
    _id: Int,
    _accountType: eEmailAccountType
) : eOperationEmailAccountCreateType(
    _owner,
    _id,
    _accountType
) {

    /**
     * emailAddress and serverURL are filled only by native events and redirectURL only by
     * CredentialSetup; each stays null until then.
     */
    private var emailAddress : String? = null
    private var serverURL : String? = null
    private var redirectURL : String? = null

    private var state : eState = eState.S_OPEN

    fun CredentialSetup(
        _serverURL: String
    ) {
        eLog.DEBUG(
            TAG,
            "[CredentialSetup] _serverURL/".plus(_serverURL)
        )

        // The argument is kept in redirectURL, while serverURL is filled later from the
        // redirectURL field of the native reply.
        redirectURL = _serverURL

        // The state moves to S_CREDENTIAL_CHECK only if the event is accepted; a failed send is
        // only logged and leaves the state as it was.
        if (
            eCore.EventSend(
                eJNIEventEmailAccountCreateApiExecutorOAuthCredentialSetup().also {
                    it.operationId = id
                    it.redirectURL = redirectURL!!
                }
            )
        ) {
            State(eState.S_CREDENTIAL_CHECK)
        } else {
            eLog.ERROR(TAG, "[CredentialSetup] failed")

            return
        }
    }

    /**
     * Publishes S_FAIL before the base class stops the operation, so every stop through this
     * method is reported as S_FAIL, whatever caused it.
     */
    override fun Stop() {
        State(eState.S_FAIL)

        super.Stop()
    }

    override fun OnJNIEventHandle(
        _event: eJNIEvent
    ) {
        when (
            _event.id
        ) {
            // Two event ids are handled here; other ids go to the base class.
            1006 -> OnJNIEventCredentialSetup(_event.Cast<eJNIEventEmailAccountCreateApiExecutorOAuthCredentialSetup>())
            1007 -> OnJNIEventEmailAddress(_event.Cast<eJNIEventEmailAccountCreateApiExecutorOAuthEmailAddress>())
            else -> super.OnJNIEventHandle(_event)
        }
    }

    private fun OnJNIEventCredentialSetup(
        _event: eJNIEventEmailAccountCreateApiExecutorOAuthCredentialSetup
    ) {
        eLog.DEBUG(
            TAG,
            "[OnJNIEventCredentialSetup] id/".plus(id).plus(", _event id/").plus(_event.operationId)
        )

        // A matching reply stores the URL and advances the state; replies for other operation ids
        // are dropped.
        if (id == _event.operationId) {
            serverURL = _event.redirectURL

            State(eState.S_WAIT_FOR_REDIRECT_URL)
        }
    }

    private fun OnJNIEventEmailAddress(
        _event: eJNIEventEmailAccountCreateApiExecutorOAuthEmailAddress
    ) {
        // The address is stored without a state change or a UI event.
        if (id == _event.operationId) {
            emailAddress = _event.emailAddress
        }
    }

    override fun OnNativeOperationStateUpdate(
        _stateCurrent: eEmailAccountCreateState,
        _statePrev: eEmailAccountCreateState,
        _error: eEmailAccountConnectionFailReason
    ) {
        super.OnNativeOperationStateUpdate(
            _stateCurrent,
            _statePrev,
            _error
        )

        eLog.DEBUG(
            TAG,
            "[OnNativeOperationStateUpdate] _statePrev/".plus(_statePrev).plus(", _stateCurrent/").plus(_stateCurrent).plus(", _error/").plus(_error)
        )

        // Only the current state is checked here. The native failure state sets S_FAIL and then
        // calls Stop(), which publishes S_FAIL again before stopping.
        when (_stateCurrent) {
            eEmailAccountCreateState.STATE_WAIT_FOR_START_LOGIN_AFTER_FAIL -> {
                State(eState.S_FAIL)

                Stop()
            }

            eEmailAccountCreateState.STATE_SAVING -> {
                State(eState.S_SAVING)
            }

            eEmailAccountCreateState.STATE_SEARCH_RD_SERVICES -> {
                State(eState.S_SM_ACCOUNT_SEARCH)
            }

            eEmailAccountCreateState.STATE_SUCCESS -> {
                // S_FINISHED is set and broadcast before OnComplete runs.
                State(eState.S_FINISHED)
                OnComplete()
            }

            else -> {
                // Do nothing
            }
        }
    }

    /**
     * This private overload records and broadcasts the state; the log line reads the old value
     * through the getter before the assignment.
     */
    private fun State(
        _state : eState
    ) {
        eLog.DEBUG(
            TAG,
            "[State] ".plus(State()).plus(" => ").plus(_state)
        )

        state = _state

        eEventRouter.SendEvent(
            eEventType.EMAIL_ACCOUNT_CREATE_OAUTH_STATE_UPDATE,
            eEmailAccountCreateOAuthStateUpdate(
                id,
                State()
            )
        )
    }

    companion object {
        private const val TAG : String = "eOperationEmailAccountCreateOAuth"
    }

    fun EmailAddress(): String? {
        return this.emailAddress
    }

    fun ServerURL(): String?{
        return this.serverURL
    }

    fun State(): eState {
        return state
    }

    /**
     * S_FAIL comes either from the native failure state or from any call to Stop().
     */
    enum class eState : ePayload {
        S_OPEN,
        S_CREDENTIAL_CHECK,
        S_WAIT_FOR_REDIRECT_URL,
        S_SAVING,
        S_SM_ACCOUNT_SEARCH,
        S_FINISHED,
        S_FAIL
    }
}
