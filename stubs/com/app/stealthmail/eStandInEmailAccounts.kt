// STAND-IN, not the product's code: the native core's part for email accounts: create (IMAP, Exchange, OAuth), settings update, removal, service-account refresh (see eCoreStandIn).
package com.app.stealthmail

import android.net.Uri
import com.app.stealthmail.api.controls.accounts.email_account.enums.eConnectionSettingsEncryptionType
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountCreateState
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountCreateState.*
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountSettingsUpdateFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountSettingsUpdateState
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountType
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountState
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.email_accounts.*
import com.app.stealthmail.events.jni.email_accounts.types.eJNIObjectEmailAccount
import com.app.stealthmail.events.jni.sm_account.eJNIEventEmailAccountSMAccountsRefresh
import com.app.stealthmail.events.jni.sm_account.eJNIEventEmailAccountSMAccountsRefreshComplete

object eStandInEmailAccounts {

    /** The mail servers' side: the password each address logs in with; the first one given is held. */
    val passwords = hashMapOf<String, String>()
    /** Running create executors by id: what was typed so far. */
    private val creators = hashMapOf<Int, eJNIObjectEmailAccount>()
    /** Running update executors by id: the address each one edits. */
    private val updaters = hashMapOf<Int, String>()

    fun Handle(_ev: eJNIEvent): Boolean {
        when (_ev) {
            is eJNIEventEmailAccountCreateApiExecutorCreate -> {
                creators[_ev.operationId] = eJNIObjectEmailAccount().apply { accountType = _ev.accountType }
                val host = when (_ev.accountType) {
                    eEmailAccountType.GSUITE.ordinal -> "accounts.google.com"
                    eEmailAccountType.MS_GRAPH.ordinal -> "login.microsoftonline.com"
                    else -> return true
                }
                eCoreStandIn.Reply(eJNIEventEmailAccountCreateApiExecutorOAuthCredentialSetup().apply {
                    operationId = _ev.operationId; redirectURL = "https://$host/authorize?state=${_ev.operationId}"
                })
            }
            is eJNIEventEmailAccountCreateApiExecutorRemove -> creators.remove(_ev.operationId)
            is eJNIEventEmailAccountCreateApiExecutorIMAPCredentialSetup -> ImapCredentials(_ev)
            is eJNIEventEmailAccountCreateApiExecutorIMAPTransportSettings -> ImapServer(_ev)
            is eJNIEventEmailAccountCreateApiExecutorEWSCredentialSetup -> EwsCredentials(_ev)
            is eJNIEventEmailAccountCreateApiExecutorOAuthCredentialSetup -> OAuthRedirect(_ev)
            is eJNIEventEmailAccountUpdateExecutorCreate -> {
                updaters[_ev.apiExecutorId] = _ev.emailAddress
                eCoreStandIn.Reply(Update(_ev.apiExecutorId, eEmailAccountSettingsUpdateState.EDIT))
            }
            is eJNIEventEmailAccountUpdateExecutorRemove -> updaters.remove(_ev.apiExecutorId)
            is eJNIEventEmailAccountUpdateIMAPSettingsUpdate -> ImapUpdate(_ev)
            is eJNIEventEmailAccountUpdateExchangeSettingsUpdate -> EwsUpdate(_ev)
            is eJNIEventEmailAccountRemove -> {
                eCoreStandIn.emailAccounts.removeAll { it.email == _ev.email }
                eCoreStandIn.smAccounts.removeAll { it.email == _ev.email }
                eCoreStandIn.Reply(eJNIEventEmailAccountRemoved().apply { email = _ev.email })
            }
            is eJNIEventEmailAccountSMAccountsRefresh -> eCoreStandIn.Reply(
                *Found(_ev.emailAddress).flatMap { eCoreStandIn.SMAccountEvents(it) }.toTypedArray(),
                eJNIEventEmailAccountSMAccountsRefreshComplete().apply { emailAddress = _ev.emailAddress })
            else -> return false
        }
        return true
    }

    private fun Login(_email: String, _password: String?) =
        passwords.getOrPut(_email) { eCoreStandIn.emailAccounts.find { it.email == _email }?.password ?: _password ?: "" } == _password

    /** A login as DOMAIN\user names a server the address can't lead to: the core asks for it. */
    private fun DomainLogin(_login: String?) = !_login.isNullOrBlank()

    private fun Domain(_email: String) = _email.substringAfter('@')

    private fun State(_id: Int, _state: eEmailAccountCreateState, _prev: eEmailAccountCreateState, _error: eEmailAccountConnectionFailReason = eEmailAccountConnectionFailReason.FAIL_UNKNOWN) =
        eJNIEventEmailAccountCreateApiExecutorStateUpdate().apply { operationId = _id; stateCurrent = _state.ordinal; statePrev = _prev.ordinal; error = _error.ordinal }

    private fun Update(_id: Int, _state: eEmailAccountSettingsUpdateState, _fail: eEmailAccountSettingsUpdateFailReason = eEmailAccountSettingsUpdateFailReason.NONE) =
        eJNIEventEmailAccountUpdateExecutorStateUpdate().apply { apiExecutorId = _id; state = _state.ordinal; failReason = _fail.ordinal }

    private fun Refused(_id: Int) = eCoreStandIn.Reply(
        State(_id, STATE_WAIT_FOR_VALID_NAME_OR_PASSWORD, STATE_SETUP_VALID_NAME_OR_PASSWORD, eEmailAccountConnectionFailReason.FAIL_PASSWORD_OR_LOGIN))

    private fun ImapCredentials(_ev: eJNIEventEmailAccountCreateApiExecutorIMAPCredentialSetup) {
        val acc = creators[_ev.operationId] ?: return
        if (!Login(_ev.emailAddress, _ev.password)) return Refused(_ev.operationId)
        acc.email = _ev.emailAddress; acc.password = _ev.password; acc.smtpIsAnonymous = _ev.smtpAnonymous
        acc.imapUserName = _ev.imapUserLogin.takeIf { _ev.useDomain }
        if (DomainLogin(acc.imapUserName)) return eCoreStandIn.Reply(State(_ev.operationId, STATE_WAIT_FOR_CONNECTION_SETTINGS_IMAP, STATE_SEARCH_CONNECTION_SETTINGS))
        val domain = Domain(_ev.emailAddress)
        val tls = eConnectionSettingsEncryptionType.TLS.ToValue()
        acc.apply { imapServer = "imap.$domain"; imapPort = 993; imapUseEncryption = tls; smtpServer = "smtp.$domain"; smtpPort = 465; smtpUseEncryption = tls }
        eCoreStandIn.Reply(Server(_ev.operationId, acc, true), Server(_ev.operationId, acc, false),
            State(_ev.operationId, STATE_CHECKING_NAME_OR_PASSWORD, STATE_SETUP_VALID_NAME_OR_PASSWORD))
        Created(_ev.operationId, acc, STATE_CHECKING_NAME_OR_PASSWORD)
    }

    private fun Server(_id: Int, _acc: eJNIObjectEmailAccount, _imap: Boolean) = eJNIEventEmailAccountCreateApiExecutorIMAPTransportSettings().apply {
        operationId = _id; isIMAP = _imap
        serverName = if (_imap) _acc.imapServer else _acc.smtpServer
        serverPort = if (_imap) _acc.imapPort else _acc.smtpPort
        encryptionType = if (_imap) _acc.imapUseEncryption else _acc.smtpUseEncryption
    }

    private fun ImapServer(_ev: eJNIEventEmailAccountCreateApiExecutorIMAPTransportSettings) {
        val acc = creators[_ev.operationId] ?: return
        if (_ev.isIMAP) {
            acc.apply { imapServer = _ev.serverName; imapPort = _ev.serverPort; imapUseEncryption = _ev.encryptionType }
            eCoreStandIn.Reply(State(_ev.operationId, STATE_CHECKING_CONNECTION_SETTINGS_IMAP, STATE_WAIT_FOR_CONNECTION_SETTINGS_IMAP),
                State(_ev.operationId, STATE_WAIT_FOR_CONNECTION_SETTINGS_SMTP, STATE_CHECKING_CONNECTION_SETTINGS_IMAP))
        } else {
            acc.apply { smtpServer = _ev.serverName; smtpPort = _ev.serverPort; smtpUseEncryption = _ev.encryptionType }
            eCoreStandIn.Reply(State(_ev.operationId, STATE_CHECKING_CONNECTION_SETTINGS_SMTP, STATE_WAIT_FOR_CONNECTION_SETTINGS_SMTP))
            Created(_ev.operationId, acc, STATE_CHECKING_CONNECTION_SETTINGS_SMTP)
        }
    }

    private fun EwsCredentials(_ev: eJNIEventEmailAccountCreateApiExecutorEWSCredentialSetup) {
        val acc = creators[_ev.operationId] ?: return
        if (!Login(_ev.emailAddress, _ev.password)) return Refused(_ev.operationId)
        if (_ev.serverAddress.isNullOrBlank() && DomainLogin(_ev.domainUserName))
            return eCoreStandIn.Reply(State(_ev.operationId, STATE_WAIT_FOR_EWS_URL, STATE_SEARCH_CONNECTION_SETTINGS))
        acc.apply { email = _ev.emailAddress; password = _ev.password; imapUserName = _ev.domainUserName; ewsUrl = EwsUrl(_ev.serverAddress, _ev.emailAddress) }
        eCoreStandIn.Reply(State(_ev.operationId, STATE_CHECKING_EWS_URL, STATE_SEARCH_CONNECTION_SETTINGS))
        Created(_ev.operationId, acc, STATE_CHECKING_EWS_URL)
        eCoreStandIn.Reply(Settings(acc))  // the address found for it
    }

    private fun EwsUrl(_url: String?, _email: String) = if (_url.isNullOrBlank()) "https://mail.${Domain(_email)}/EWS/Exchange.asmx" else _url

    private fun OAuthRedirect(_ev: eJNIEventEmailAccountCreateApiExecutorOAuthCredentialSetup) {
        val acc = creators[_ev.operationId] ?: return
        val address = Uri.parse(_ev.redirectURL).getQueryParameter("email")
        if (address == null || eCoreStandIn.emailAccounts.any { it.email == address })
            return eCoreStandIn.Reply(State(_ev.operationId, STATE_WAIT_FOR_START_LOGIN_AFTER_FAIL, STATE_CHECKING_USER_AUTH_TOKEN,
                eEmailAccountConnectionFailReason.FAIL_BY_UNIQUE_CHECK.takeIf { address != null } ?: eEmailAccountConnectionFailReason.FAIL_PASSWORD_OR_LOGIN))
        acc.email = address
        eCoreStandIn.Reply(eJNIEventEmailAccountCreateApiExecutorOAuthEmailAddress().apply { operationId = _ev.operationId; emailAddress = address },
            State(_ev.operationId, STATE_CHECKING_USER_AUTH_TOKEN, STATE_WAIT_USER_AUTH_TOKEN))
        Created(_ev.operationId, acc, STATE_CHECKING_USER_AUTH_TOKEN)
    }

    /** Stores the account, then reports SUCCESS and only after it the service accounts found for it. */
    private fun Created(_id: Int, _acc: eJNIObjectEmailAccount, _prev: eEmailAccountCreateState) {
        _acc.isValid = true
        eCoreStandIn.emailAccounts.add(_acc)
        eCoreStandIn.Reply(State(_id, STATE_SAVING, _prev), State(_id, STATE_SEARCH_RD_SERVICES, STATE_SAVING), State(_id, STATE_SUCCESS, STATE_SEARCH_RD_SERVICES),
            *Found(_acc.email!!).flatMap { eCoreStandIn.SMAccountEvents(it) }.toTypedArray())
    }

    /** The service accounts the service holds for an address; one for the address's domain when it holds none. */
    private fun Found(_email: String) = eCoreStandIn.smAccounts.filter { it.email == _email }.ifEmpty {
        listOf(eCoreStandIn.eSMAccount(_email, Domain(_email), 0, eRDAccountState.LOGGED_OUT.ordinal).apply { domains.add(serviceId); eCoreStandIn.smAccounts.add(this) })
    }

    private fun Edited(_id: Int) = eCoreStandIn.emailAccounts.find { it.email == updaters[_id] }

    private fun ImapUpdate(_ev: eJNIEventEmailAccountUpdateIMAPSettingsUpdate) {
        val acc = Edited(_ev.apiExecutorId) ?: return
        if (!Login(acc.email!!, _ev.password))
            return eCoreStandIn.Reply(Update(_ev.apiExecutorId, eEmailAccountSettingsUpdateState.FAIL, eEmailAccountSettingsUpdateFailReason.FAIL_IMAP_PASSWORD))
        acc.apply {
            imapUserName = _ev.imapDomainUserName; smtpIsAnonymous = _ev.smtpAnonymous
            imapServer = _ev.imapServerName; imapPort = _ev.imapServerPort; imapUseEncryption = _ev.imapServerEncryption
            smtpServer = _ev.smtpServerName; smtpPort = _ev.smtpServerPort; smtpUseEncryption = _ev.smtpServerEncryption
        }
        Applied(_ev.apiExecutorId, acc, eEmailAccountSettingsUpdateState.CHECKING_CONNECTION_SETTINGS_IMAP_START, eEmailAccountSettingsUpdateState.CHECKING_CONNECTION_SETTINGS_SMTP_START)
    }

    private fun EwsUpdate(_ev: eJNIEventEmailAccountUpdateExchangeSettingsUpdate) {
        val acc = Edited(_ev.apiExecutorId) ?: return
        if (!Login(acc.email!!, _ev.password))
            return eCoreStandIn.Reply(Update(_ev.apiExecutorId, eEmailAccountSettingsUpdateState.FAIL, eEmailAccountSettingsUpdateFailReason.FAIL_EWS_LOGIN_OR_PASSWORD))
        acc.apply { ewsUrl = EwsUrl(_ev.serverURL, email!!); imapUserName = _ev.domainUserName }
        Applied(_ev.apiExecutorId, acc, eEmailAccountSettingsUpdateState.CHECKING_EWS_URL_START)
    }

    /** The checks passed: the settings are saved, then SUCCESS and the applied values (411). */
    private fun Applied(_id: Int, _acc: eJNIObjectEmailAccount, vararg _checks: eEmailAccountSettingsUpdateState) = eCoreStandIn.Reply(
        *_checks.map { Update(_id, it) }.toTypedArray(),
        Update(_id, eEmailAccountSettingsUpdateState.SETUP_SETTINGS_START), Update(_id, eEmailAccountSettingsUpdateState.SUCCESS), Settings(_acc))

    /** An account's settings as the core holds them (411). */
    private fun Settings(_acc: eJNIObjectEmailAccount) = _acc.run { eJNIEventEmailAccountSettingsUpdate(email!!, password ?: "", imapServer, imapPort, imapUseEncryption,
        imapUserName, smtpServer, smtpPort, smtpUseEncryption, smtpIsAnonymous, ewsUrl, imapUserName) }
}
