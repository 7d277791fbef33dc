/*
 * Tracks one email account's IMAP and SMTP settings update as a local state machine, and reports
 * every state change to the UI. Start runs the base start and then marks the updater as created.
 * SettingsApply works only in edit mode: it compares the proposed values with the stored account
 * config and either stops with NOTHING_CHANGED or sends the settings to the native side. Native
 * progress and failure callbacks then arrive through OnNativeOperationStateUpdate, which maps them
 * onto eState. Every transition goes through State, which logs it and broadcasts it with the
 * operation id.
 */
package com.app.stealthmail.api.controls.accounts.operations

import com.app.stealthmail.api.controls.accounts.email_account.enums.eConnectionSettingsEncryptionType
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountAuthorizationFileReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountSettingsUpdateFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountSettingsUpdateState
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountUpdateIMAPSettingsUpdate
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

class eOperationEmailAccountUpdateIMAP(

    _owner        : eOperationOwner,
    _id           : Int,
    _emailAddress : String

) : eOperationEmailAccountUpdate(_owner, _id, _emailAddress)
{

    /**
     * Local view of the update's progress; each FAIL_ value matches a native fail reason of the
     * same name, one to one.
     */
    enum class eState
    {
        OPEN,
        API_UPDATER_CREATED,
        NOTHING_CHANGED,
        CHECKING_CONNECTION_SETTINGS_IMAP,
        CHECKING_CONNECTION_SETTINGS_SMTP,
        SAVING_TO_DB,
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
        FAIL_DB_STORING,
    }

    companion object
    {
    }

    /**
     * Changed only through State, so every change is also broadcast.
     */
    private var state = eState.OPEN

    ////////////////////////////////////////////////////////////////////////////////////////////////

    override fun Start() : Boolean
    {
        // If the base start fails, the state stays OPEN and no event is sent.
        if( super.Start() )
        {
            State(eState.API_UPDATER_CREATED)
            return true
        }
        return false
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    fun SettingsApply(

        _imapDomainUserName            : String?,
        _password                      : String?,
        _smtpAnonymous                 : Boolean,
        _smtpUseImap                   : Boolean,
        _imapServerName                : String,
        _imapServerPort                : Int,
        _imapServerEncryption          : eConnectionSettingsEncryptionType,
        _smtpServerName                : String,
        _smtpServerPort                : Int,
        _smtpServerEncryption          : eConnectionSettingsEncryptionType

    )
    {
        // Calls outside edit mode are ignored without any state change or event.
        if( IsInEditMode() == false )
        {
            eLog.DEBUG("eOperationEmailAccountUpdateIMAP", "[SettingsApply] not in edit mode")
            return
        }

        // An unknown email address also returns silently, with no state change or event.
        val account = eCore.Get().AccountsControl().EmailAccountFind(emailAddress) ?: return

        eLog.DEBUG("eOperationEmailAccountUpdateIMAP", "[SettingsApply] $_imapDomainUserName, ${account.ImapConfig()?.userName}" )
        eLog.DEBUG("eOperationEmailAccountUpdateIMAP", "[SettingsApply]\n1 ${_imapDomainUserName == account.ImapConfig()?.userName}\n2 ${_password.isNullOrEmpty()}\n3 ${_smtpAnonymous == account.SmtpConfig()?.isAnonymous}\n4 ${_imapServerName == account.ImapConfig()?.server}\n5 ${_imapServerPort == account.ImapConfig()?.port}\n6 ${_imapServerEncryption == account.ImapConfig()?.encryption}\n7 ${_smtpServerName == account.SmtpConfig()?.server}\n8 ${_smtpServerPort == account.SmtpConfig()?.port}\n9 ${_smtpServerEncryption == account.SmtpConfig()?.encryption}")

        // Settings count as unchanged when the username matches, or both usernames are null or
        // empty, and the password is blank and all server fields match. For example, stored
        // username null, passed "", same servers and a null password gives NOTHING_CHANGED. When
        // ImapConfig() or SmtpConfig() is null, the safe-call comparisons against non-null server
        // names are false, so the update proceeds.
        if( (_imapDomainUserName == account.ImapConfig()?.userName || (account.ImapConfig()?.userName.isNullOrEmpty() && _imapDomainUserName.isNullOrEmpty())) &&
            ( _password.isNullOrEmpty() &&
              _smtpAnonymous        == account.SmtpConfig()?.isAnonymous &&
              _imapServerName       == account.ImapConfig()?.server &&
              _imapServerPort       == account.ImapConfig()?.port &&
              _imapServerEncryption == account.ImapConfig()?.encryption &&
              _smtpServerName       == account.SmtpConfig()?.server &&
              _smtpServerPort       == account.SmtpConfig()?.port &&
              _smtpServerEncryption == account.SmtpConfig()?.encryption ) )
        {
            // Nothing is sent to the native side, so no further callbacks follow for this call.
            State(eState.NOTHING_CHANGED)
            return
        }

        // A blank password means "keep the current one", so the stored password is sent and the
        // native side always receives a credential.
        val pass = if( _password.isNullOrEmpty() ) account.Password() else _password

        // The password is masked as *** here, while the username and servers are logged in plain
        // text.
        eLog.DEBUG("eOperationEmailAccountUpdateIMAP", "[SettingsApply] apply"+
                "\n1  ${_imapDomainUserName}"+
                "\n2  ***"+
                "\n3  ${_smtpAnonymous}"+
                "\n4  ${_imapServerName}"+
                "\n5  ${_imapServerPort}"+
                "\n6  ${_imapServerEncryption}"+
                "\n7  ${_smtpServerName}"+
                "\n8  ${_smtpServerPort}"+
                "\n9  ${_smtpServerEncryption}")

        // Encryption enums travel as raw values through ToValue(). If sending fails, the operation
        // fails at once; otherwise progress comes back only through OnNativeOperationStateUpdate.
        if( eCore.EventSend(eJNIEventEmailAccountUpdateIMAPSettingsUpdate(
                id,
                _imapDomainUserName,
                pass,
                _smtpAnonymous,
                _imapServerName,
                _imapServerPort,
                _imapServerEncryption.ToValue(),
                _smtpServerName,
                _smtpServerPort,
                _smtpServerEncryption.ToValue() )) == false )
        {
            eLog.ERROR("eOperationEmailAccountUpdateIMAP", "[SettingsApply] failed")
            OnFail()
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    override fun OnNativeOperationStateUpdate(_state: eEmailAccountSettingsUpdateState, _failReason: eEmailAccountSettingsUpdateFailReason, _failReasonSender: eEmailAccountAuthorizationFileReason, _failReasonReceiver: eEmailAccountAuthorizationFileReason)
    {
        // The base class handles the update first, then this class maps it to the local state.
        super.OnNativeOperationStateUpdate(_state, _failReason, _failReasonSender, _failReasonReceiver)

        eLog.DEBUG("eOperationEmailAccountUpdateIMAP", "[OnNativeOperationStateUpdate] _state/$_state, _failReason/$_failReason, _failReasonSender/$_failReasonSender, _failReasonReceiver/$_failReasonReceiver")

        // START and PROCESS native states collapse into one local state, so repeated PROCESS
        // updates resend the same state event.
        when(_state)
        {
           eEmailAccountSettingsUpdateState.CHECKING_CONNECTION_SETTINGS_IMAP_START,
           eEmailAccountSettingsUpdateState.CHECKING_CONNECTION_SETTINGS_IMAP_PROCESS -> State(eState.CHECKING_CONNECTION_SETTINGS_IMAP)
           eEmailAccountSettingsUpdateState.CHECKING_CONNECTION_SETTINGS_SMTP_START,
           eEmailAccountSettingsUpdateState.CHECKING_CONNECTION_SETTINGS_SMTP_PROCESS -> State(eState.CHECKING_CONNECTION_SETTINGS_SMTP)
           eEmailAccountSettingsUpdateState.SETUP_SETTINGS_START,
           eEmailAccountSettingsUpdateState.SETUP_SETTINGS_PROCESS -> State(eState.SAVING_TO_DB)
           // COMPLETE is broadcast before OnComplete runs, so listeners see the final state before
           // completion handling.
           eEmailAccountSettingsUpdateState.SUCCESS -> { State(eState.COMPLETE) ; OnComplete() }
           // A failure only records the local fail state; OnFail is not called on this path.
           eEmailAccountSettingsUpdateState.FAIL ->
           {
               when(_failReason)
               {
                   // Any other reason leaves the state unchanged.
                   eEmailAccountSettingsUpdateFailReason.FAIL_PASSWORD_INVALID -> State(eState.FAIL_PASSWORD_INVALID)
                   eEmailAccountSettingsUpdateFailReason.FAIL_IMAP_SETTINGS_INVALID -> State(eState.FAIL_IMAP_SETTINGS_INVALID)
                   eEmailAccountSettingsUpdateFailReason.FAIL_IMAP_UNKNOWN -> State(eState.FAIL_IMAP_UNKNOWN)
                   eEmailAccountSettingsUpdateFailReason.FAIL_IMAP_CONNECT -> State(eState.FAIL_IMAP_CONNECT)
                   eEmailAccountSettingsUpdateFailReason.FAIL_IMAP_BY_SERVICE -> State(eState.FAIL_IMAP_BY_SERVICE)
                   eEmailAccountSettingsUpdateFailReason.FAIL_IMAP_PASSWORD -> State(eState.FAIL_IMAP_PASSWORD)
                   eEmailAccountSettingsUpdateFailReason.FAIL_SMTP_SETTINGS_INVALID -> State(eState.FAIL_SMTP_SETTINGS_INVALID)
                   eEmailAccountSettingsUpdateFailReason.FAIL_SMTP_UNKNOWN -> State(eState.FAIL_SMTP_UNKNOWN)
                   eEmailAccountSettingsUpdateFailReason.FAIL_SMTP_CONNECT -> State(eState.FAIL_SMTP_CONNECT)
                   eEmailAccountSettingsUpdateFailReason.FAIL_SMTP_BY_SERVICE -> State(eState.FAIL_SMTP_BY_SERVICE)
                   eEmailAccountSettingsUpdateFailReason.FAIL_SMTP_PASSWORD -> State(eState.FAIL_SMTP_PASSWORD)
                   eEmailAccountSettingsUpdateFailReason.FAIL_DB_STORING -> State(eState.FAIL_DB_STORING)
                   else -> Unit
               }
           }
           else ->
           {
           }

        }

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private fun State(_state: eState)
    {
        // Logged at warning level so every transition shows up with its previous value.
        eLog.WARNING("eOperationEmailAccountUpdateIMAP", "[State] $state => $_state")
        state = _state
        // The event is sent on every call, even when the new state equals the old one.
        eEventRouter.SendEvent(eEventType.EMAIL_ACCOUNT_UPDATE_IMAP_STATE_UPDATE, eEmailAccountUpdateIMAPStateUpdate(id, state))
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
}
