/*
 * Backs a settings screen for an Exchange email account. Init looks up the account named by the
 * "email_address" argument, publishes its address, EWS server URL and domain user name through
 * LiveData, and starts an account update. Update-state events then arrive through OnEvent: the
 * first one reporting API_UPDATER_CREATED fixes operationId, and later events for that id are
 * mapped onto eState for observers. SettingsEWSUpdate hands the user's server URL, domain user
 * name and password to that operation, so it does nothing until an event has set operationId.
 * Arguments must run before Init, or Init finds no address and does nothing.
 */
package com.app.stealthmail.ui.activities.settings.email_account.view_model

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountUpdateExchangeStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountUpdateExchange
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import com.app.stealthmail.utils.eUtilsConst

/**
 * The event type given to the base class is the one OnEvent handles below.
 */
class eViewModelFragmentSettingsEmailAccountExchange : eViewModelFragment(eEventType.EMAIL_ACCOUNT_UPDATE_EXCHANGE_STATE_UPDATE)
{
    /**
     * States shown to the UI. COMPLETE, UI_NO_CHANGES and every FAIL_* value are set from the
     * matching operation state in OnEventEmailAccountUpdateEWSStateUpdate. UI_FAIL_EWS_URL_EMPTY
     * is set locally by SettingsEWSUpdate.
     */
    enum class eState
    {
        OPEN,
        UI_NO_CHANGES,
        UI_FAIL_EWS_URL_EMPTY,
        WAIT_SERVER_URL,
        COMPLETE,

        FAIL_PASSWORD_INVALID,
        FAIL_EWS_URL_INVALID,
        FAIL_EWS_LOGIN_INVALID,
        FAIL_EWS_UNKNOWN,
        FAIL_EWS_CONNECT,
        FAIL_EWS_BY_SERVICE,
        FAIL_EWS_LOGIN_OR_PASSWORD,

        FAIL_DB_STORING
    }

    companion object
    {
        private const val TAG = "eViewModelFragmentSettingsEmailAccountExchange"
    }

    private var emailAddress : String? = null
    /**
     * -1 until the event handler records the id of the operation this view model follows; after
     * that it is never reassigned.
     */
    private var operationId = -1

    /**
     * Starts at OPEN and changes only through State.
     */
    private val stateLiveData = eMutableLiveData<eState>( eState.OPEN )
    private val emailAddressLiveData = eMutableLiveData<String>( null )
    private val serverURLLiveData = eMutableLiveData<String>( null )
    private val domainUserNameLiveData = eMutableLiveData<String>( null )
    private val errorLiveData = eMutableLiveData<String>( null )



    fun ObserveEmailAddress( _owner : LifecycleOwner, _observer : Observer<String?> )
    {
        this.emailAddressLiveData.observe( _owner, _observer )
    }

    fun ObserveServerURL( _owner : LifecycleOwner, _observer : Observer<String?> )
    {
        this.serverURLLiveData.observe( _owner, _observer )
    }

    fun ObserveDomainUserName( _owner : LifecycleOwner, _observer : Observer<String?> )
    {
        this.domainUserNameLiveData.observe( _owner, _observer )
    }

    fun ObserveError( _owner : LifecycleOwner, _observer : Observer<String?> )
    {
        this.errorLiveData.observe( _owner, _observer )
    }

    fun ObserveState( _owner : LifecycleOwner, _observer : Observer<eState> )
    {
        this.stateLiveData.observe( _owner, _observer )
    }



    override fun Arguments( _args : Bundle? )
    {
        super.Arguments( _args )

        // A null bundle or a missing key leaves emailAddress null, so Init skips loading entirely.
        this.emailAddress = _args?.getString( "email_address", null )

        eLog.DEBUG( TAG, "[Arguments] email address/${this.emailAddress}" )
    }

    override fun Init()
    {
        super.Init()

        eLog.DEBUG( TAG, "[Init]" )

        if( this.emailAddress != null )
        {
            eLog.DEBUG( TAG, "[Init] email address valid" )

            // If no account matches, the LiveData fields stay null and no update is started.
            val account = eCore.Get().AccountsControl().EmailAccountFind( emailAddress )

            if( account != null )
            {
                eLog.DEBUG( TAG, "[Init] email account found" )

                emailAddressLiveData.value = account.EmailAddress()
                serverURLLiveData.value = account.EWSServerAddress()
                domainUserNameLiveData.value = account.DomainUserName()

                // Starting the update is what later produces the state events that set
                // operationId.
                eCore.Get().AccountsControl().EmailAccountUpdateStart( this.emailAddress!!, account.AccountType() )
            }
        }
    }

    override fun onCleared()
    {
        super.onCleared()
    }



    fun SettingsEWSUpdate( _serverURL : String?, _domainUserName : String?, _password : String? )
    {
        eLog.DEBUG( TAG, "[SettingsEWSUpdate]" )

        // The URL is only required in these two states. In any other state, for example OPEN, a
        // null or blank URL is passed on to SettingsApply unchanged.
        if( this.stateLiveData.value == eState.WAIT_SERVER_URL ||
            this.stateLiveData.value == eState.UI_FAIL_EWS_URL_EMPTY )
        {
            if( _serverURL == null || _serverURL.isBlank() )
            {
                State( eState.UI_FAIL_EWS_URL_EMPTY )
                return
            }
        }

        // While operationId is still -1 from its initializer, this check decides whether the call
        // is applied or silently dropped.
        if( eUtilsConst.IsValidId( this.operationId ) )
        {
            eLog.DEBUG( TAG, "[SettingsEWSUpdate] operation ID valid" )

            eCore.Get().AccountsControl().FindAccountUpdateOperation(
                this.operationId )?.let {

                eLog.DEBUG( TAG, "[SettingsEWSUpdate] operation found" )

                // An operation found under this id but of another type is ignored.
                if( it is eOperationEmailAccountUpdateExchange )
                {
                    eLog.DEBUG( TAG, "[SettingsEWSUpdate] settings apply" )

                    it.SettingsApply( _serverURL, _domainUserName, _password )
                }
            }
        }
    }

    override fun OnEvent( _event : eEventType, _payload : ePayload? )
    {
        when( _event )
        {
            // The payload is force-unwrapped and cast, so a null payload or one of another type
            // throws here.
            eEventType.EMAIL_ACCOUNT_UPDATE_EXCHANGE_STATE_UPDATE ->
                this.OnEventEmailAccountUpdateEWSStateUpdate(
                    _payload!!.Cast() as eEmailAccountUpdateExchangeStateUpdate
                )

            else -> super.OnEvent( _event, _payload )
        }
    }

    private fun OnEventEmailAccountUpdateEWSStateUpdate( _event : eEmailAccountUpdateExchangeStateUpdate )
    {
        eLog.DEBUG( TAG, "[OnEventEmailAccountUpdateEWSStateUpdate] id/${_event.id}, state/${_event.state}" )

        // Take over the first operation that reports its updater as created
        if( eUtilsConst.IsNotValidId( this.operationId ) &&
            _event.state == eOperationEmailAccountUpdateExchange.eState.API_UPDATER_CREATED )
        {
            // Because of the else-if, the event that adopts the id is not mapped to a UI state,
            // and events carrying any other id are ignored from now on.
            this.operationId = _event.id
        }
        else
        if( this.operationId == _event.id )
        {
            // Operation states without a branch here, such as a repeated API_UPDATER_CREATED,
            // leave the UI state unchanged.
            when( _event.state )
            {
                eOperationEmailAccountUpdateExchange.eState.NOTHING_CHANGED ->
                    State( eState.UI_NO_CHANGES )

                eOperationEmailAccountUpdateExchange.eState.FAIL_PASSWORD_INVALID ->
                    State( eState.FAIL_PASSWORD_INVALID )

                eOperationEmailAccountUpdateExchange.eState.FAIL_EWS_URL_INVALID ->
                    State( eState.FAIL_EWS_URL_INVALID )

                eOperationEmailAccountUpdateExchange.eState.FAIL_EWS_LOGIN_INVALID ->
                    State( eState.FAIL_EWS_LOGIN_INVALID )

                eOperationEmailAccountUpdateExchange.eState.FAIL_EWS_UNKNOWN ->
                    State( eState.FAIL_EWS_UNKNOWN )

                eOperationEmailAccountUpdateExchange.eState.FAIL_EWS_CONNECT ->
                    State( eState.FAIL_EWS_CONNECT )

                eOperationEmailAccountUpdateExchange.eState.FAIL_EWS_BY_SERVICE ->
                    State( eState.FAIL_EWS_BY_SERVICE )

                eOperationEmailAccountUpdateExchange.eState.FAIL_EWS_LOGIN_OR_PASSWORD ->
                    State( eState.FAIL_EWS_LOGIN_OR_PASSWORD )

                eOperationEmailAccountUpdateExchange.eState.FAIL_DB_STORING ->
                    State( eState.FAIL_DB_STORING )

                eOperationEmailAccountUpdateExchange.eState.COMPLETE ->
                    State( eState.COMPLETE )

                else -> {}
            }
        }
    }



    /**
     * Logs the old and new state, then assigns the new one, even when it equals the current state.
     */
    private fun State( _state : eState )
    {
        eLog.DEBUG( TAG, "[State] ${this.stateLiveData.value} => ${_state}" )

        this.stateLiveData.value = _state
    }
}
