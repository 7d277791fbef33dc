/*
 * Creates an email account by handing the data collection to one child operation picked by account
 * type, then builds an eEmailAccount from what that child gathered. Start moves the state to
 * TYPE_CHOOSE later, through eUtilsUiThread. AccountCreateWithType then creates and starts the
 * IMAP, Exchange or OAuth child and records which kind is running. JNI events are passed on to the
 * child, and the child reports success or failure back through the eOperationOwner callbacks. Each
 * state change is broadcast with this operation's id.
 */
package com.app.stealthmail.api.controls.accounts.operations

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountType
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfigIMAP
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfigSMTP
import com.app.stealthmail.api.eIdGenerator
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.utils.eUtilsUiThread

/**
 * Operation wrapper to collect different methods which could be used to compose required data for account creating. Operation should provide
 * [eEmailAccount] if operation was successful.
 */
class eOperationEmailAccountCreate(
    _owner: eOperationOwner,
    val id: Int
) : eOperation(_owner), eOperationOwner
{
    // region Variables

    private var state: eState = eState.OPEN
    // Set only in OnOperationComplete, so it stays null until a child operation has succeeded.
    private var emailAccount: eEmailAccount? = null

    // Holds the current child: null before a type is chosen, and cleared again after the child
    // completes or fails.
    private var operation: eOperationEmailAccountCreateType? = null

    // endregion Variables

    // region Functions

    override fun Start(): Boolean
    {
        if(super.Start())
        {
            // The move to TYPE_CHOOSE is posted with a delay of 50 instead of being made inline,
            // so its state event goes out after Start has already returned true.
            eUtilsUiThread.Post({ this.State(eState.TYPE_CHOOSE) }, 50)
            return true
        }

        return false
    }


    override fun Stop()
    {
        // Stops the child before the parent, so the data collection ends together with this
        // operation.
        operation?.Stop()
        super.Stop()
    }


    /**
     * Collecting data related to email account by [_accountType].
     *
     * @param _accountType Account type to describe provider engine.
     *
     * @return Id of internal collecting data operation of equal [eEmailAccountType] to [_accountType], or -1 if it could not be started.
     */
    fun AccountCreateWithType(_accountType: eEmailAccountType): Int
    {
        // Defining operation
        when(_accountType)
        {
            eEmailAccountType.IMAP ->
            {
                operation = eOperationEmailAccountCreateIMAP(this, eIdGenerator.Generate())
            }

            eEmailAccountType.EWS ->
            {
                operation = eOperationEmailAccountCreateExchange(this, eIdGenerator.Generate())
            }

            eEmailAccountType.MS_GRAPH ->
            {
                operation = eOperationEmailAccountCreateOAuth(this, eIdGenerator.Generate(), eEmailAccountType.MS_GRAPH)
            }

            eEmailAccountType.GSUITE ->
            {
                operation = eOperationEmailAccountCreateOAuth(this, eIdGenerator.Generate(), eEmailAccountType.GSUITE)
            }

            else ->
            {
            }
        }

        // Only a child that starts moves the state on. For example, IMAP sets
        // INTERNAL_OPERATION_START_IMAP and returns the new child's generated id. If the child
        // does not start, -1 is returned and the state is left unchanged.
        if(operation != null && operation!!.Start())
        {
            when(_accountType)
            {
                eEmailAccountType.IMAP ->
                {
                    State(eState.INTERNAL_OPERATION_START_IMAP)
                }

                eEmailAccountType.EWS ->
                {
                    State(eState.INTERNAL_OPERATION_START_EXCHANGE)
                }

                // MS_GRAPH and GSUITE use the same OAuth class, told apart by the type given to
                // its constructor, so both report the same state.
                eEmailAccountType.MS_GRAPH,
                eEmailAccountType.GSUITE ->
                {
                    State(eState.INTERNAL_OPERATION_START_OAUTH)
                }

                else ->
                {
                }
            }
            return operation!!.id
        }

        return -1
    }


    // The URL is passed on only when it is non-null and the current child is an OAuth operation;
    // in every other case it is dropped without notice.
    fun RedirectURL(_redirectUrl: String?)
    {
        if(_redirectUrl != null)
        {
            operation?.let {
                if(it is eOperationEmailAccountCreateOAuth)
                {
                    it.CredentialSetup(_redirectUrl)
                }
            }
        }
    }


    override fun OnJNIEventHandle(_event: eJNIEvent)
    {
        super.OnJNIEventHandle(_event)

        // The child gets each event after this operation's base handling has run.
        operation?.OnJNIEventHandle(_event)
    }


    private fun State(_state: eState)
    {
        eLog.WARNING(TAG, "[State] $state => $_state")
        state = _state

        // The event carries this operation's id, so a listener can tell which create operation
        // changed state.
        val event = eEmailAccountCreateStateUpdate(id, state)
        eEventRouter.SendEvent(eEventType.EMAIL_ACCOUNT_CREATE_OPERATION_STATE_UPDATE, event)
    }


    override fun OnOperationComplete(_operation: eOperation)
    {
        // The cast throws if the completed operation is not an eOperationEmailAccountCreateType,
        // which is the only kind this class creates.
        val  operation = _operation as eOperationEmailAccountCreateType
        eLog.DEBUG(TAG, "[OnOperationComplete] id/${operation.id}")

        // Listing complete operations
        if(_operation is eOperationEmailAccountCreateIMAP)
        {
            val imap = _operation

            // The child must have an email address by now; the !! throws if it does not.
            emailAccount = eEmailAccount(imap.EmailAddress()!!, operation.accountType, imap.Password())
            if(imap.SettingsIMAP() != null)
            {
                emailAccount!!.ImapConfig(
                    eTransportConfigIMAP(
                        imap.EmailAddress()!!,
                        imap.SettingsIMAP()!!.server,
                        imap.SettingsIMAP()!!.port,
                        imap.SettingsIMAP()!!.encryption,
                        imap.ImapUserLogin()
                    )
                )
            }

            if(imap.SettingsSMTP() != null)
            {
                emailAccount!!.SmtpConfig(
                    eTransportConfigSMTP(
                        imap.EmailAddress()!!,
                        imap.SettingsSMTP()!!.server,
                        imap.SettingsSMTP()!!.port,
                        imap.SettingsSMTP()!!.encryption,
                        imap.SmtpAnonymous()
                    )
                )
            }

            // The domain username comes from the IMAP settings, so UseDomain being true requires
            // SettingsIMAP to be non-null.
            if(imap.UseDomain())
            {
                emailAccount!!.DomainUsername(imap.SettingsIMAP()!!.userName)
            }
        }
        else if(_operation is eOperationEmailAccountCreateExchange)
        {
            val ews = _operation
            emailAccount = eEmailAccount(ews.EmailAddress()!!, operation.accountType, ews.Password())
            emailAccount!!.OnJNIEventEwsConfig(ews.ServerAddress(), ews.DomainUserName())
        }
        else if(_operation is eOperationEmailAccountCreateOAuth)
        {
            // OAuth accounts are created with no password; only the address and the type are
            // carried over.
            emailAccount = eEmailAccount(_operation.EmailAddress()!!, operation.accountType, null)
        }

        // emailAccount is already set here, so a listener reacting to COMPLETE can read
        // EmailAccount(). The child is cleared only after OnComplete, so Operation() still works
        // during the owner's completion handling.
        State(eState.COMPLETE)

        OnComplete()

        this.operation = null
    }

    override fun OnOperationFail(_operation: eOperation)
    {
        // On failure no account is built, and the state returns to type choice so that
        // AccountCreateWithType can be called again.
        State(eState.TYPE_CHOOSE)

        this.operation = null
    }

    // endregion Functions

    // region Getters / Setters

    fun State(): eState
    {
        return state
    }

    fun HasOperation(): Boolean
    {
        return operation != null
    }

    fun Operation(): eOperationEmailAccountCreateType
    {
        // Throws when no child is held; check HasOperation first.
        return operation!!
    }

    fun EmailAccount(): eEmailAccount?
    {
        return emailAccount
    }

    // endregion  Getters / Setters

    enum class eState
    {
        // Shown transitions: OPEN to TYPE_CHOOSE to one INTERNAL_OPERATION_START state to
        // COMPLETE, and back to TYPE_CHOOSE when a child fails.
        OPEN,

        TYPE_CHOOSE,

        INTERNAL_OPERATION_START_IMAP,
        INTERNAL_OPERATION_START_EXCHANGE,
        INTERNAL_OPERATION_START_OAUTH,

        COMPLETE,
        FAIL
    }

    companion object
    {
        private const val TAG = "eOperationEmailAccountCreate"
    }
}
