/*
 * Backs the IMAP/SMTP settings screen of one email account: Arguments stores the account address,
 * and Init then loads that account into LiveData fields and starts an account update session.
 * ApplySettings checks the entered server names, ports and domain user name, and reports the first
 * failure as a UI_ state. If all checks pass, it hands the values to the IMAP update operation
 * whose id was recorded earlier. Updater state events arrive through OnEvent; those carrying the
 * recorded id are translated into eState values that the fragment observes through ObserveState.
 * onCleared stops the update session that Init started.
 */
package com.app.stealthmail.ui.activities.settings.email_account.view_model

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.enums.eConnectionSettingsEncryptionType
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfig
import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountUpdateIMAPStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountUpdate
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountUpdateIMAP
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import com.app.stealthmail.utils.eUtilsConst

/**
 * The base constructor receives the one event type that OnEvent handles itself; every other event
 * it gets is passed back to the base class.
 */
class eViewModelFragmentSettingsEmailAccountIMAP : eViewModelFragment (
    *arrayOf (
        eEventType.EMAIL_ACCOUNT_UPDATE_IMAP_STATE_UPDATE
    )
)
{
    companion object
    {
        private const val TAG : String = "eViewModelFragmentSettingsEmailAccountIMAP"
    }

    //////////
    // States
    //////////

    enum class eState
    {
        // OPEN is the initial value of stateLiveData. The UI_ values come from ApplySettings'
        // local input checks or from the updater's NOTHING_CHANGED state. The remaining values
        // mirror updater states one to one.
        OPEN,

        // UI internal
        UI_NO_CHANGES,
        UI_FAIL_DOMAIN_USERNAME_EMPTY,
        UI_FAIL_IMAP_SERVER_NAME_EMPTY,
        UI_FAIL_IMAP_SERVER_PORT_EMPTY,
        UI_FAIL_IMAP_SERVER_PORT_INVALID,
        UI_FAIL_SMTP_SERVER_NAME_EMPTY,
        UI_FAIL_SMTP_SERVER_PORT_EMPTY,
        UI_FAIL_SMTP_SERVER_PORT_INVALID,

        // API
        COMPLETE,
        FAIL_PASSWORD_INVALID,
        FAIL_IMAP_SETTINGS_INVALID,
        FAIL_IMAP_UNKNOWN,
        FAIL_IMAP_CONNECT,
        FAIL_IMAP_BY_SERVICE,
        FAIL_IMAP_PASSWORD,
        FAIL_SMTP_SETTINGS_INVALID,
        FAIL_SMTP_UNKNOWN,
        FAIL_SMTP_CONNECT,
        FAIL_SMTP_BY_SERVICE,
        FAIL_SMTP_PASSWORD,
        FAIL_DB_STORING
    }

    /**
     * Written only through State, so every change is logged before observers see it.
     */
    private val stateLiveData : eMutableLiveData <eState> =
        eMutableLiveData <eState> ( eState.OPEN )

    //////////
    // Values
    //////////

    private var emailAddress : String? = null
    /**
     * Holds the id of the IMAP updater that this view model talks to. It starts at -1 and is set
     * from the first API_UPDATER_CREATED event received while it is not a valid id. ApplySettings
     * does nothing until that has happened.
     */
    private var operationId : Int = -1


    //////////////////
    // eMutableLiveData
    //////////////////

    //////////
    // General
    //////////

    private val emailAddressLiveData : eMutableLiveData <String?> =
        eMutableLiveData <String?> ( null )

    //////////////
    // IMAP / SMTP
    //////////////

    private val useDomainUserNameLiveData : eMutableLiveData <Boolean> =
        eMutableLiveData <Boolean> ( false )
    /**
     * Holds the account's stored domain user name, or null. useDomainUserNameLiveData is derived
     * from whether this is non-null.
     */
    private val domainUserNameLiveData : eMutableLiveData <String?> =
        eMutableLiveData <String?> ( null )
    private val smtpAnonymousLiveData : eMutableLiveData <Boolean> =
        eMutableLiveData <Boolean> ( false )
    /**
     * Starts true and is set in Init to the opposite of the SMTP config's anonymous flag.
     */
    private val smtpUseImapLiveData : eMutableLiveData <Boolean> =
        eMutableLiveData <Boolean> ( true )

    /////
    // Servers
    /////

    private val imapSeverSettingsLiveData : eMutableLiveData <eTransportConfig?> =
        eMutableLiveData <eTransportConfig?> ( null )
    /**
     * Both server LiveData fields keep the account's transport configs as loaded in Init.
     * ApplySettings never writes edits back into them.
     */
    private val smtpSeverSettingsLiveData : eMutableLiveData <eTransportConfig?> =
        eMutableLiveData <eTransportConfig?> ( null )


    ////////////
    // Observers
    ////////////

    //////////
    // General
    //////////

    fun ObserveEmailAddress ( _owner: LifecycleOwner, _observer: Observer<String?> ) :
        Unit
    {
        // Each Observe method registers a lifecycle-bound observer on one LiveData field, so the
        // fragment receives the current value and later changes only while the owner is active.
        emailAddressLiveData.observe ( _owner, _observer )
    }

    //////////////
    // IMAP / SMTP
    //////////////

    fun ObserveUseDomainUserName ( _owner: LifecycleOwner, _observer: Observer<Boolean> ) :
        Unit
    {
        useDomainUserNameLiveData.observe ( _owner, _observer )
    }

    fun ObserveDomainUserName ( _owner: LifecycleOwner, _observer: Observer<String?> ) :
        Unit
    {
        domainUserNameLiveData.observe ( _owner, _observer )
    }

    fun ObserveSMTPAnonymous ( _owner: LifecycleOwner, _observer: Observer<Boolean> ) :
        Unit
    {
        smtpAnonymousLiveData.observe ( _owner, _observer )
    }

    fun ObserveSMTPUseIMAP ( _owner: LifecycleOwner, _observer: Observer<Boolean> ) :
        Unit
    {
        smtpUseImapLiveData.observe ( _owner, _observer )
    }

    /////////
    // Servers
    /////////

    fun ObserveIMAPServerSettings ( _owner: LifecycleOwner, _observer: Observer<eTransportConfig?> ) :
        Unit
    {
        imapSeverSettingsLiveData.observe ( _owner, _observer )
    }

    fun ObserveSMTPServerSettings ( _owner: LifecycleOwner, _observer: Observer<eTransportConfig?> ) :
        Unit
    {
        smtpSeverSettingsLiveData.observe ( _owner, _observer )
    }

    /////////
    // Status
    /////////

    fun ObserveState ( _owner: LifecycleOwner, _observer: Observer<eState> ) :
        Unit
    {
        stateLiveData.observe ( _owner, _observer )
    }

    ////////
    // Logic
    ////////

    override fun Arguments ( _args : Bundle? ) :
        Unit
    {
        // The base class gets the Bundle first. Afterwards the address is read under the key
        // "email_address"; it is null if the key or the Bundle is missing.
        super.Arguments ( _args )

        emailAddress =
            _args?.getString ( "email_address", null )

        eLog.DEBUG ( TAG, "[Arguments] email address/" + emailAddress )
    }

    override fun onCleared (  ) :
        Unit
    {
        super.onCleared (  )

        // This runs even when Init found no account or emailAddress is null, so
        // EmailAccountUpdateStop may receive null.
        eCore
            .Get (  )
            .AccountsControl (  )
            .EmailAccountUpdateStop ( emailAddress )
    }

    override fun Init (  ) :
        Unit
    {
        super.Init (  )

        // Init only does work if Arguments ran first and supplied an address.
        if ( emailAddress != null )
        {
            val _account : eEmailAccount? = eCore
                .Get (  )
                .AccountsControl (  )
                .EmailAccountFind ( emailAddress!! )

            if ( _account != null )
            {
                emailAddressLiveData.setValue ( _account.EmailAddress (  ) )

                // True whenever the account has a domain user name that is not null, even if it is
                // empty.
                useDomainUserNameLiveData.setValue ( _account.DomainUserName (  ) != null )

                domainUserNameLiveData.setValue ( _account.DomainUserName (  ) )

                smtpAnonymousLiveData.setValue ( _account.SmtpConfig(  )?.isAnonymous )
                // The elvis operator binds tighter than ==, so this is (isAnonymous ?: false) ==
                // false. An anonymous SMTP config gives false, and a missing SMTP config gives
                // null → false → true.
                smtpUseImapLiveData.setValue ( _account.SmtpConfig(  )?.isAnonymous ?: false == false )

                imapSeverSettingsLiveData.setValue ( _account.ImapConfig (  ) )
                smtpSeverSettingsLiveData.setValue ( _account.SmtpConfig (  ) )

                // The update session starts only after all fields are filled, and only for an
                // account that was found. Its creation event is what later supplies operationId.
                eCore
                    .Get (  )
                    .AccountsControl (  )
                    .EmailAccountUpdateStart (
                        emailAddress!!,
                        _account.AccountType (  )
                    )
            }
        }
    }

    //////////////////////////////
    // Settings logic/IMAP updater
    //////////////////////////////

    fun ApplySettings (
        _imapDomainUserName : String?,
        _useDomainUserName : Boolean?,
        _password : String?,
        _smtpAnonymous : Boolean,
        _smtpUseImap : Boolean,
        _imapServerName : String?,
        _imapServerPort : String?,
        _imapServerEncryption : eConnectionSettingsEncryptionType,
        _smtpServerName : String?,
        _smtpServerPort : String?,
        _smtpServerEncryption : eConnectionSettingsEncryptionType
    ) :
        Unit
    {
        // The checks run in a fixed order: IMAP name, IMAP port, SMTP name, SMTP port, then domain
        // user name. Only the first failure is reported, and nothing is sent to the updater.
        if ( _imapServerName.isNullOrBlank (  ) )
        {
            this.State ( eState.UI_FAIL_IMAP_SERVER_NAME_EMPTY )
            return
        }

        if ( _imapServerPort.isNullOrBlank (  ) )
        {
            this.State ( eState.UI_FAIL_IMAP_SERVER_PORT_EMPTY )
            return
        }

        // Non-numeric or overflowing input counts as an invalid port
        if ( _imapServerPort.toIntOrNull (  ) ?: -1 !in 0 .. 65535 )
        {
            this.State ( eState.UI_FAIL_IMAP_SERVER_PORT_INVALID )
            return
        }

        if ( _smtpServerName.isNullOrBlank (  ) )
        {
            this.State ( eState.UI_FAIL_SMTP_SERVER_NAME_EMPTY )
            return
        }

        if ( _smtpServerPort.isNullOrBlank (  ) )
        {
            this.State ( eState.UI_FAIL_SMTP_SERVER_PORT_EMPTY )
            return
        }

        if ( _smtpServerPort.toIntOrNull (  ) ?: -1 !in 0 .. 65535 )
        {
            this.State ( eState.UI_FAIL_SMTP_SERVER_PORT_INVALID )
            return
        }

        // A null _useDomainUserName counts as false, so the domain user name is checked only on an
        // explicit true.
        if ( _useDomainUserName == true )
        {
            if ( _imapDomainUserName.isNullOrBlank (  ) )
            {
                this.State ( eState.UI_FAIL_DOMAIN_USERNAME_EMPTY )
                return
            }
        }

        // If no updater id has been recorded yet, or the id no longer resolves to an IMAP update
        // operation, the call ends here without any state change.
        if ( eUtilsConst.IsValidId ( operationId ) )
        {
            val _imapUpdate : eOperationEmailAccountUpdate? = eCore
                .Get (  )
                .AccountsControl (  )
                .FindAccountUpdateOperation ( operationId )

            if ( _imapUpdate is eOperationEmailAccountUpdateIMAP )
            {
                // The port checks above already ensured that both strings parse as Int values in
                // 0..65535 before they reach parseInt. The password and domain user name are
                // passed on as given.
                _imapUpdate.SettingsApply (
                    _imapDomainUserName,
                    _password,
                    _smtpAnonymous,
                    _smtpUseImap,
                    _imapServerName,
                    Integer.parseInt ( _imapServerPort ),
                    _imapServerEncryption,
                    _smtpServerName,
                    Integer.parseInt ( _smtpServerPort ),
                    _smtpServerEncryption
                )
            }
        }
    }


    //////////
    // Events
    //////////

    override fun OnEvent ( _event: eEventType, _payload: ePayload? ) :
        Unit
    {
        when ( _event )
        {
            eEventType.EMAIL_ACCOUNT_UPDATE_IMAP_STATE_UPDATE ->
            {
                // This event requires a payload. A null payload throws NullPointerException at the
                // !! operator.
                OnEventEmailAccountUpdaterStateUpdate (
                    _payload!!.Cast < eEmailAccountUpdateIMAPStateUpdate > (  )
                )
            }

            else ->
            {
                super.OnEvent (
                    _event,
                    _payload
                )
            }
        }
    }

    private fun OnEventEmailAccountUpdaterStateUpdate (
        _event : eEmailAccountUpdateIMAPStateUpdate
    ) :
        Unit
    {
        // The first API_UPDATER_CREATED event only records the id and sets no state. After that,
        // events carrying any other id are ignored.
        if (
            eUtilsConst.IsNotValidId ( operationId ) &&
            _event.state == eOperationEmailAccountUpdateIMAP.eState.API_UPDATER_CREATED
        )
        {
            operationId = _event.id
        }
        else if ( operationId == _event.id )
        {
            when ( _event.state )
            {
                // Each updater state maps to the eState of the same meaning. NOTHING_CHANGED maps
                // to UI_NO_CHANGES.
                eOperationEmailAccountUpdateIMAP.eState.NOTHING_CHANGED ->
                    State ( eState.UI_NO_CHANGES )

                eOperationEmailAccountUpdateIMAP.eState.COMPLETE ->
                    State ( eState.COMPLETE )

                eOperationEmailAccountUpdateIMAP.eState.FAIL_PASSWORD_INVALID ->
                    State ( eState.FAIL_PASSWORD_INVALID )

                eOperationEmailAccountUpdateIMAP.eState.FAIL_IMAP_SETTINGS_INVALID ->
                    State ( eState.FAIL_IMAP_SETTINGS_INVALID )

                eOperationEmailAccountUpdateIMAP.eState.FAIL_IMAP_UNKNOWN ->
                    State ( eState.FAIL_IMAP_UNKNOWN )

                eOperationEmailAccountUpdateIMAP.eState.FAIL_IMAP_CONNECT ->
                    State ( eState.FAIL_IMAP_CONNECT )

                eOperationEmailAccountUpdateIMAP.eState.FAIL_IMAP_BY_SERVICE ->
                    State ( eState.FAIL_IMAP_BY_SERVICE )

                eOperationEmailAccountUpdateIMAP.eState.FAIL_IMAP_PASSWORD ->
                    State ( eState.FAIL_IMAP_PASSWORD )

                eOperationEmailAccountUpdateIMAP.eState.FAIL_SMTP_SETTINGS_INVALID ->
                    State ( eState.FAIL_SMTP_SETTINGS_INVALID )

                eOperationEmailAccountUpdateIMAP.eState.FAIL_SMTP_UNKNOWN ->
                    State ( eState.FAIL_SMTP_UNKNOWN )

                eOperationEmailAccountUpdateIMAP.eState.FAIL_SMTP_CONNECT ->
                    State ( eState.FAIL_SMTP_CONNECT )

                eOperationEmailAccountUpdateIMAP.eState.FAIL_SMTP_BY_SERVICE ->
                    State ( eState.FAIL_SMTP_BY_SERVICE )

                eOperationEmailAccountUpdateIMAP.eState.FAIL_SMTP_PASSWORD ->
                    State ( eState.FAIL_SMTP_PASSWORD )

                eOperationEmailAccountUpdateIMAP.eState.FAIL_DB_STORING ->
                    State ( eState.FAIL_DB_STORING )
            }
        }
    }


    //////////
    // Helpers
    //////////

    private fun State ( _state : eState ) :
        Unit
    {
        // Each state is logged before it is published, which gives one trace of every transition
        // the fragment sees.
        eLog.DEBUG ( TAG, "[State] _state/" + _state )
        stateLiveData.setValue ( _state )
    }
}
