/*
 * Drives the creation of an IMAP email account as a small state machine that follows a native
 * creation operation. Callers first submit credentials, then IMAP and SMTP server settings. Each
 * step stores the values locally and sends an event through eCore, and moves to a waiting state
 * only if the send succeeds. Native state reports arrive through OnNativeOperationStateUpdate,
 * which turns transitions into local states, records connection errors and finishes the operation
 * on success. Every local state change is broadcast to the UI router with the operation id, and
 * the getters expose the collected values.
 */
package com.app.stealthmail.api.controls.accounts.operations

import com.app.stealthmail.api.controls.accounts.email_account.enums.eConnectionSettingsEncryptionType
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountCreateState
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountType
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfigIMAP
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfigSMTP
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountCreateApiExecutorIMAPCredentialSetup
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountCreateApiExecutorIMAPTransportSettings
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload

class eOperationEmailAccountCreateIMAP(
    _owner: eOperationOwner,
    _id: Int
) : eOperationEmailAccountCreateType(
    _owner,
    _id,
    eEmailAccountType.IMAP
) {

    /**
     * Credential fields stay null until CredentialSetup passes the duplicate check. The two
     * transport configs stay null until a settings update or a native transport event fills them.
     */
    private var imapUserLogin : String? = null
    private var password : String? = null
    private var emailAddress : String? = null
    private var settingsIMAP : eTransportConfigIMAP? = null
    private var settingsSMTP : eTransportConfigSMTP? = null
    private var smtpAnonymous = false
    private var useDomain = false

    /**
     * Changed only through the private State(eState), so every change also reaches the UI router.
     */
    private var state : eState = eState.S_OPEN

    /**
     * Sent to native code with the credentials; it stays true until CredentialSetup sets it.
     */
    private var smtpUseImap = true

    /**
     * Last failure that native code reported for each transport; it stays FAIL_UNKNOWN until a
     * failed check is seen.
     */
    private var imapConnectionError = eEmailAccountConnectionFailReason.FAIL_UNKNOWN
    private var smtpConnectionError = eEmailAccountConnectionFailReason.FAIL_UNKNOWN

    fun CredentialSetup(
        _emailAddress : String,
        _useDomain : Boolean,
        _imapUserLogin : String?,
        _password : String,
        _smtpAnonymous : Boolean,
        _smtpUseImap : Boolean
    ) {
        // An address already used by an existing account sets S_FAIL_ALREADY_EXIST and returns
        // before anything is stored or sent, so fields from an earlier call keep their values.
        if (eCore.Get().AccountsControl().EmailAccounts().any {
            it.EmailAddress() == _emailAddress
        }) {
            State(eState.S_FAIL_ALREADY_EXIST)

            return
        }

        emailAddress = _emailAddress
        useDomain = _useDomain
        imapUserLogin = _imapUserLogin
        password = _password
        smtpAnonymous = _smtpAnonymous
        smtpUseImap = _smtpUseImap

        // The state moves to S_CREDENTIAL_CHECK only when the event is accepted. On a failed send
        // the fields are already stored, but the state is unchanged and only a log line records
        // the failure.
        if (
            eCore.EventSend(
                eJNIEventEmailAccountCreateApiExecutorIMAPCredentialSetup(
                    id,
                    emailAddress!!,
                    useDomain,
                    imapUserLogin,
                    password!!,
                    smtpAnonymous,
                    smtpUseImap
                )
            )
        ) {
            State(eState.S_CREDENTIAL_CHECK)
        } else {
            eLog.ERROR(
                TAG,
                "[CredentialSetup] failed"
            )

            return
        }
    }

    fun SettingsIMAPUpdate(
        _serverName : String,
        _serverPort : Int,
        _serverEncryption: eConnectionSettingsEncryptionType
    ) {
        // Requires a prior successful CredentialSetup, since emailAddress!! throws while it is
        // null. The config is stored before sending, so it holds the new values even if the send
        // fails.
        settingsIMAP = eTransportConfigIMAP(
            emailAddress!!,
            _serverName,
            _serverPort,
            _serverEncryption,
            imapUserLogin
        )

        // The same event type carries both IMAP and SMTP settings; isIMAP tells the receiver which
        // transport the values belong to.
        val event = eJNIEventEmailAccountCreateApiExecutorIMAPTransportSettings()

        event.operationId = id
        event.serverName = _serverName
        event.serverPort = _serverPort
        // The encryption enum travels in its numeric form and is rebuilt with FromValue when
        // native code reports settings back.
        event.encryptionType = _serverEncryption.ToValue()
        event.isIMAP = true

        if (eCore.EventSend(event)) {
            State(eState.S_WAIT_IMAP_SETTINGS_CHECK)
        } else {
            eLog.ERROR(TAG, "[SettingsIMAPUpdate] failed")

            return
        }
    }

    fun SettingsSMTPUpdate(
        _serverName: String,
        _serverPort: Int,
        _serverEncryption: eConnectionSettingsEncryptionType
    ) {
        // Has the same precondition as the IMAP update; the SMTP config takes smtpAnonymous from
        // the credential step in place of a login.
        settingsSMTP = eTransportConfigSMTP(
            emailAddress!!,
            _serverName,
            _serverPort,
            _serverEncryption,
            smtpAnonymous
        )

        val event = eJNIEventEmailAccountCreateApiExecutorIMAPTransportSettings()

        event.operationId = id
        event.serverName = _serverName
        event.serverPort = _serverPort
        event.encryptionType = _serverEncryption.ToValue()
        event.isIMAP = false

        if (eCore.EventSend(event)) {
            State(eState.S_WAIT_SMTP_SETTINGS_CHECK)
        } else {
            eLog.ERROR(TAG, "[SettingsSMTPUpdate] failed")

            return
        }
    }

    override fun OnJNIEventHandle(
        _event: eJNIEvent
    ) {
        // Only one event id is handled here, cast to the transport-settings event; all other ids
        // go to the base class.
        when (
            _event.id
        ) {
            1004 -> OnJNIEventTransportSettings(_event.Cast<eJNIEventEmailAccountCreateApiExecutorIMAPTransportSettings>())
            else -> super.OnJNIEventHandle(_event)
        }
    }

    private fun OnJNIEventTransportSettings(
        _event : eJNIEventEmailAccountCreateApiExecutorIMAPTransportSettings
    ) {
        eLog.DEBUG(TAG,"[OnJNIEventTransportSettings]")

        // Events from another operation id are ignored. A matching event overwrites whichever
        // config the caller stored, chosen by isIMAP.
        if (id == _event.operationId) {
            if (_event.isIMAP) {
                settingsIMAP = eTransportConfigIMAP(
                    emailAddress!!,
                    _event.serverName,
                    _event.serverPort,
                    eConnectionSettingsEncryptionType.FromValue(_event.encryptionType),
                    imapUserLogin
                )
            } else {
                settingsSMTP = eTransportConfigSMTP(
                    emailAddress!!,
                    _event.serverName,
                    _event.serverPort,
                    eConnectionSettingsEncryptionType.FromValue(_event.encryptionType),
                    smtpAnonymous
                )
            }
        }
    }

    override fun OnNativeOperationStateUpdate(
        _stateCurrent: eEmailAccountCreateState,
        _statePrev: eEmailAccountCreateState,
        _error: eEmailAccountConnectionFailReason
    ) {
        // The base class handles every native update before the local mapping runs.
        super.OnNativeOperationStateUpdate(
            _stateCurrent,
            _statePrev,
            _error
        )

        eLog.DEBUG(
            TAG,
            "[OnNativeOperationStateUpdate] _statePrev/".plus(_statePrev).plus(", _stateCurrent/").plus(_stateCurrent).plus(", _error/").plus(_error)
        )

        // A return from a checking state to its matching waiting state means the check failed. For
        // example, prev CHECKING_CONNECTION_SETTINGS_IMAP with current
        // WAIT_FOR_CONNECTION_SETTINGS_IMAP stores _error and sets S_IMAP_SETTINGS_CHECK_FAIL.
        // These pairs are tested before the plain mapping below, which would otherwise report
        // S_WAIT_IMAP_SETTINGS.
        if (
            _statePrev  == eEmailAccountCreateState.STATE_CHECKING_CONNECTION_SETTINGS_IMAP &&
            _stateCurrent == eEmailAccountCreateState.STATE_WAIT_FOR_CONNECTION_SETTINGS_IMAP
        ) {
            imapConnectionError = _error

            State(eState.S_IMAP_SETTINGS_CHECK_FAIL)
        } else if(
            _statePrev  == eEmailAccountCreateState.STATE_CHECKING_CONNECTION_SETTINGS_SMTP &&
            _stateCurrent == eEmailAccountCreateState.STATE_WAIT_FOR_CONNECTION_SETTINGS_SMTP
        ) {
            smtpConnectionError = _error

            State(eState.S_SMTP_SETTINGS_CHECK_FAIL)
        } else if (
            _statePrev == eEmailAccountCreateState.STATE_SETUP_VALID_NAME_OR_PASSWORD &&
            _stateCurrent == eEmailAccountCreateState.STATE_WAIT_FOR_VALID_NAME_OR_PASSWORD
        ) {
            // A credential failure is kept in the IMAP error field, so SettingsIMAPError() also
            // reports it.
            imapConnectionError = _error

            State(eState.S_CREDENTIAL_CHECK_FAILED)

            /**
             * Recreate same operation to allow user to setup credentials
             * another time
             */
            NativeOperationDestroy()
            NativeOperationCreate()
        } else {
            // Any other transition is mapped by the current state alone; states not listed leave
            // the local state unchanged.
            when (_stateCurrent) {
                eEmailAccountCreateState.STATE_WAIT_FOR_CONNECTION_SETTINGS_IMAP -> {
                    State(eState.S_WAIT_IMAP_SETTINGS)
                }

                eEmailAccountCreateState.STATE_WAIT_FOR_CONNECTION_SETTINGS_SMTP -> {
                    State(eState.S_WAIT_SMTP_SETTINGS)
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
    }

    /**
     * This private overload sets and publishes the state. The public State() with no argument is
     * the getter, so the log line shows the old value, then the new one.
     */
    private fun State(
        _state : eState
    ) {
        eLog.DEBUG(
            TAG,
            "[State] ".plus(State()).plus(" => ").plus(_state)
        )

        state = _state

        // The payload reads State() after the assignment, so it carries the new state.
        eEventRouter.SendEvent(
            eEventType.EMAIL_ACCOUNT_CREATE_IMAP_STATE_UPDATE,
            eEmailAccountCreateIMAPStateUpdate(
                id,
                State()
            )
        )
    }

    companion object {
        private const val TAG : String = "eOperationEmailAccountCreateIMAP"
    }

    fun EmailAddress(): String? {
        return this.emailAddress
    }

    fun UseDomain(): Boolean {
        return this.useDomain
    }

    fun ImapUserLogin(): String? {
        return this.imapUserLogin
    }

    fun Password(): String? {
        return this.password
    }

    fun SmtpAnonymous(): Boolean {
        return this.smtpAnonymous
    }

    fun SmtpUseImap(): Boolean {
        return this.smtpUseImap
    }

    fun SettingsIMAP(): eTransportConfigIMAP? {
        return this.settingsIMAP
    }

    fun SettingsIMAPError(): eEmailAccountConnectionFailReason {
        return this.imapConnectionError
    }

    fun SettingsSMTP(): eTransportConfigSMTP? {
        return this.settingsSMTP
    }

    fun SettingsSMTPError(): eEmailAccountConnectionFailReason {
        return this.smtpConnectionError
    }

    fun State(): eState {
        return state
    }

    /**
     * S_OPEN is only the initial value. S_FAIL_ALREADY_EXIST is set only by CredentialSetup, and
     * the three failure states ending in FAIL or FAILED are set only from native updates.
     */
    enum class eState : ePayload {
        S_OPEN,
        S_CREDENTIAL_CHECK,
        S_CREDENTIAL_CHECK_FAILED,
        S_WAIT_IMAP_SETTINGS,
        S_WAIT_IMAP_SETTINGS_CHECK,
        S_IMAP_SETTINGS_CHECK_FAIL,
        S_WAIT_SMTP_SETTINGS,
        S_WAIT_SMTP_SETTINGS_CHECK,
        S_SMTP_SETTINGS_CHECK_FAIL,
        S_SAVING,
        S_SM_ACCOUNT_SEARCH,
        S_FINISHED,
        S_FAIL_ALREADY_EXIST
    }
}
