/*
 * Collects Exchange (EWS) credentials, sends them to the native side as a JNI event, and turns the
 * native create-state updates into its own eState, broadcast with the operation id.
 * CredentialSetup checks and stores the input and then sends it. OnNativeOperationStateUpdate maps
 * native states and error reasons, and on success calls OnComplete, after which the owner reads
 * the getters to build the account.
 */
package com.app.stealthmail.api.controls.accounts.operations

import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountCreateState
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountType
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountCreateApiExecutorEWSCredentialSetup
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload

/**
 * Operation to collect required set of data to create Exchange account.
 *
 * @param _owner Owner of the operation.
 * @param _id Operation id.
 */
class eOperationEmailAccountCreateExchange(
    _owner: eOperationOwner,
    _id: Int
) : eOperationEmailAccountCreateType(_owner, _id, eEmailAccountType.EWS)
{
    // region Variables

    private var state: eState = eState.S_OPEN

    /**
     * These hold the last credentials that CredentialSetup stored; the owner reads them through
     * the getters once the operation completes.
     */
    private var emailAddress: String? = null
    private var serverAddress: String? = null
    private var domainUserName: String? = null
    private var password: String? = null

    // endregion Variables


    // region Functions

    /**
     * Build credentials to Exchange connection.
     *
     * @param _emailAddress [String] to insert an email address.
     * @param _serverAddress [String] to insert a server address.
     * @param _domainUserName [String] to insert a domain user name.
     * @param _password [String] to insert a password.
     */
    fun CredentialSetup(_emailAddress: String, _serverAddress: String?, _domainUserName: String?, _password: String)
    {
        // If the same input is sent again, no new native request is made and only the current
        // state is broadcast again. For example, repeating the input after
        // S_FAIL_CONNECT_NAME_OR_PASSWORD sends that failure state once more.
        if(emailAddress == _emailAddress &&
            serverAddress == _serverAddress &&
            domainUserName == _domainUserName &&
            password == _password)
        {
            State(state)
            return
        }

        // Compares the address with the existing accounts by exact string equality. A match gives
        // S_FAIL_ALREADY_EXIST and stores nothing.
        val emailAccountAlreadyExist = eCore.Get().AccountsControl().EmailAccounts().any { _emailAddress == it.EmailAddress() }
        if(emailAccountAlreadyExist)
        {
            State(eState.S_FAIL_ALREADY_EXIST)
            return
        }

        // The fields are stored before the empty-password check. An empty password is therefore
        // kept and logged without any state event, and sending the same input again goes to the
        // identical-input branch above.
        emailAddress = _emailAddress
        serverAddress = _serverAddress
        domainUserName = _domainUserName
        password = _password

        if(password!!.isEmpty())
        {
            eLog.ERROR(TAG, "[CredentialSetup] password empty")
            return
        }

        if(eCore.EventSend(eJNIEventEmailAccountCreateApiExecutorEWSCredentialSetup(id, emailAddress!!, serverAddress, domainUserName, password!!)))
        {
            State(eState.S_CREDENTIAL_CHECK)
        }
        else
        {
            eLog.ERROR(TAG, "[CredentialSetup] failed")
            // Clearing the address makes a retry with the same input fail the identical-input
            // check, so that retry is sent to the native side again.
            emailAddress = null
        }
    }


    override fun OnNativeOperationStateUpdate(_stateCurrent: eEmailAccountCreateState, _statePrev: eEmailAccountCreateState, _error: eEmailAccountConnectionFailReason)
    {
        super.OnNativeOperationStateUpdate(_stateCurrent, _statePrev, _error)
        eLog.DEBUG(TAG, "[OnAPICreatorStateUpdate] _statePrev/$_statePrev, _stateCurrent/$_stateCurrent, _error/$_error")

        // Native states not listed here leave the state unchanged.
        when(_stateCurrent)
        {
            eEmailAccountCreateState.STATE_SUCCESS ->
            {
                // S_FINISHED is broadcast before OnComplete notifies the owner, which then reads
                // the getters to build the account.
                State(eState.S_FINISHED)
                OnComplete()
            }

            eEmailAccountCreateState.STATE_WAIT_FOR_EWS_URL ->
            {
                State(eState.S_WAIT_FOR_EWS_URL)
            }

            eEmailAccountCreateState.STATE_WAIT_FOR_VALID_NAME_OR_PASSWORD ->
            {
                // The native side is waiting for new credentials; the error reason picks the
                // failure state, and reasons not listed here leave the state unchanged.
                when(_error)
                {
                    eEmailAccountConnectionFailReason.FAIL_UNKNOWN ->
                    {
                        State(eState.S_FAIL_CONNECT_UNKNOWN)
                    }

                    eEmailAccountConnectionFailReason.FAIL_CONNECT ->
                    {
                        State(eState.S_FAIL_CONNECT_BY_CONNECT)
                    }

                    eEmailAccountConnectionFailReason.FAIL_BY_SERVICE ->
                    {
                        State(eState.S_FAIL_CONNECT_BY_SERVICE)
                    }

                    eEmailAccountConnectionFailReason.FAIL_PASSWORD_OR_LOGIN ->
                    {
                        State(eState.S_FAIL_CONNECT_NAME_OR_PASSWORD)
                    }

                    else ->
                    {
                    }
                }
            }

            // Checking the EWS URL is shown as the same credential-check state that a successful
            // send sets.
            eEmailAccountCreateState.STATE_CHECKING_EWS_URL ->
            {
                State(eState.S_CREDENTIAL_CHECK)
            }

            eEmailAccountCreateState.STATE_SAVING ->
            {
                State(eState.S_SAVING)
            }

            eEmailAccountCreateState.STATE_SEARCH_RD_SERVICES ->
            {
                State(eState.S_SM_ACCOUNT_SEARCH)
            }

            else ->
            {
            }
        }
    }


    private fun State(_state: eState)
    {
        eLog.DEBUG(TAG, "[State] $state => $_state")
        state = _state

        // The event carries this operation's id, so a listener can match the update to the right
        // create operation.
        val event = eEmailAccountCreateEWSStateUpdate(id, state)
        eEventRouter.SendEvent(eEventType.EMAIL_ACCOUNT_CREATE_EWS_STATE_UPDATE, event)
    }

    // endregion Functions


    // region Getters / Setters

    fun EmailAddress(): String?
    {
        return emailAddress
    }

    fun ServerAddress(): String?
    {
        return serverAddress
    }

    fun DomainUserName(): String?
    {
        return domainUserName
    }

    fun Password(): String?
    {
        return password
    }

    fun State(): eState
    {
        return state
    }

    // endregion  Getters / Setters

    enum class eState: ePayload
    {
        // S_FAIL_ALREADY_EXIST is set by CredentialSetup, and the other S_FAIL states come from
        // native updates. After any of them, CredentialSetup can be called again.
        S_OPEN,

        S_CREDENTIAL_CHECK,
        S_WAIT_FOR_EWS_URL,

        S_FAIL_CONNECT_UNKNOWN,
        S_FAIL_CONNECT_NAME_OR_PASSWORD,
        S_FAIL_CONNECT_BY_CONNECT,
        S_FAIL_CONNECT_BY_SERVICE,

        S_FAIL_ALREADY_EXIST,

        S_SAVING,

        S_SM_ACCOUNT_SEARCH,

        S_FINISHED
    }

    companion object
    {
        private const val TAG = "eOperationEmailAccountCreateExchange"
    }
}
