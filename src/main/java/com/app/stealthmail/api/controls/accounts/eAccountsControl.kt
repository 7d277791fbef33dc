/*
 * Keeps the app-side registry of email accounts, keyed by address, and connects JNI events from
 * the native layer with UI events. Outgoing requests (create, configure, cancel, remove) are
 * wrapped in JNI event objects and handed to eCore.EventSend, whose Boolean result is returned or
 * logged. Incoming JNI events arrive through OnHandleJNIEvent, which switches on the event id.
 * Each one then updates an account looked up in emailAccounts, is forwarded to running create or
 * update operations, or is republished through eEventRouter. Create and update flows run as
 * eOperation objects held in two lists; this class owns them, so its OnOperationComplete and
 * OnOperationFail callbacks drop finished operations and register the account a successful create
 * produced.
 */
package com.app.stealthmail.api.controls.accounts

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.enums.eConnectionSettingsEncryptionType
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionState
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountCreateState
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountSettingsUpdateFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountSettingsUpdateState
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountType
import com.app.stealthmail.api.controls.accounts.email_account.enums.eSMAccountCreateFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eSMAccountCreateState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountApproveCodeCheckResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationChangeStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationCheckResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationEnterFailReason
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationPasswordSetResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationRestoreStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountExtraLockUnlockByPasswordResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountPasswordChangeState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountServiceMode
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountServiceModeReadOnlyReason
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountType
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountPasswordChangeAuthChangeStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountPasswordChangeAuthSetResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountServiceState
import com.app.stealthmail.api.controls.accounts.email_account.types.eEmailAccountAddress
import com.app.stealthmail.api.controls.accounts.email_account.types.eEmailAccountCreateStatePayload
import com.app.stealthmail.api.controls.accounts.email_account.types.eEmailCreateURL
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfigIMAP
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfigSMTP
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountCreate
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountUpdate
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountUpdateExchange
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountUpdateIMAP
import com.app.stealthmail.api.controls.accounts.operations.eRestartEmailAccountAddForOperation
import com.app.stealthmail.api.controls.eControl
import com.app.stealthmail.api.eIdGenerator
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.enums.eAntiBruteForceResult
import com.app.stealthmail.api.enums.eClientCreateResult
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountAddresseeUpdate
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountConnectionStateUpdate
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountCreate
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountCreateCancel
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountCreateEWS
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountCreateEmailAccount
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountCreateEmailAccountURL
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountCreateStateUpdate
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountRemove
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountRemoved
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountSettingsUpdate
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountSettingsUpdateFailReason
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountSettingsUpdateStateChange
import com.app.stealthmail.events.jni.email_accounts.eJNIEventFromEmailAccountCreateTransportSettingsIMAP
import com.app.stealthmail.events.jni.email_accounts.eJNIEventFromEmailAccountCreateTransportSettingsSMTP
import com.app.stealthmail.events.jni.rd_accounts.eJNIEventRDAccountCreate
import com.app.stealthmail.events.jni.rd_accounts.eJNIEventRDAccountExtraLockUpdate
import com.app.stealthmail.events.jni.rd_accounts.eJNIEventRDAccountLogoutComplete
import com.app.stealthmail.events.jni.rd_accounts.eJNIEventRDAccountLogoutStartResult
import com.app.stealthmail.events.jni.rd_accounts.eJNIEventRDAccountUnlockByPasswordResult
import com.app.stealthmail.events.jni.sm_account.eJNIEventEmailAccountSMAccountsRefreshComplete
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationAccountCreated
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationAuthorizeApiStartFailed
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationAuthorizeStartFailed
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationStateUpdate
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountCreateStateUpdate
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountModeUpdate
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountPasswordChangeStateUpdate
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountPasswordObsolete
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountRemoveComplete
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountServiceDomainAdd
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountStateUpdate
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountSupportedCountryAdd
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

/**
 * Acts as an eControl for JNI event dispatch and as the eOperationOwner that create and update
 * operations report back to.
 */
class eAccountsControl : eControl, eOperationOwner {
    /**
     * Create operations that started successfully and have not yet completed, failed or been
     * destroyed; looked up by their generated id.
     */
    private val operationEmailAccountCreators = mutableListOf<eOperationEmailAccountCreate>()
    /**
     * Running update operations; looked up either by id or by the email address they were started
     * for.
     */
    private val operationEmailAccountUpdaters = mutableListOf<eOperationEmailAccountUpdate>()

    /**
     * Keyed by the account's email address, so one address maps to at most one account; writing
     * the same key again replaces or reuses the entry rather than adding a second one.
     */
    private val emailAccounts: MutableMap<String, eEmailAccount> = HashMap()

    /**
     * Adds no setup of its own; the account map starts empty and fills only from JNI events and
     * completed create operations.
     */
    override fun Init() {
        super.Init()
    }

    /**
     * Branches on the concrete operation type; each branch removes the operation from its own
     * list, so after this call the id is no longer found by the Find methods.
     */
    override fun OnOperationComplete(_operation: eOperation) {
        eLog.DEBUG(TAG, "[OnOperationComplete]")
        when (_operation) {
            is eOperationEmailAccountCreate -> { // email add complete
                eLog.DEBUG(TAG, "[OnOperationComplete] email add")
                // A completed create may carry no account; the operation is still removed below,
                // but nothing is registered and no created event is sent.
                val emailAccount = _operation.EmailAccount()
                if (emailAccount != null) {
                    // Marks the new account valid, then sets both transports to OFF; the last
                    // argument selects IMAP (true) or SMTP (false), matching how
                    // OnEmailAccountConnectionStateUpdate passes isIMAP.
                    emailAccount.IsValid(true)
                    emailAccount.OnJNIEventConnectionStateUpdate(eEmailAccountConnectionState.OFF, eEmailAccountConnectionFailReason.FAIL_UNKNOWN, true)
                    emailAccount.OnJNIEventConnectionStateUpdate(eEmailAccountConnectionState.OFF, eEmailAccountConnectionFailReason.FAIL_UNKNOWN, false)
                    // Plain assignment, so an account already stored under this address is
                    // replaced by the new object.
                    emailAccounts[emailAccount.EmailAddress()] = emailAccount
                    eEventRouter.SendEvent(eEventType.EMAIL_ACCOUNT_CREATED, emailAccount)
                }

                // Removal happens after registration and runs whether or not an account was
                // produced.
                operationEmailAccountCreators.remove(_operation)
            }

            is eOperationEmailAccountUpdate -> {
                // Completing an update only forgets the operation; any account changes reach the
                // map through the settings-update JNI events instead.
                operationEmailAccountUpdaters.remove(_operation)
            }
        }
    }

    /**
     * Failure mirrors completion: the operation is always dropped from its list, and only a create
     * failure tells the UI.
     */
    override fun OnOperationFail(_operation: eOperation) {
        when (_operation) {
            is eOperationEmailAccountCreate -> {
                eLog.DEBUG(TAG, "[OnOperationFail] create id/${_operation.id}")
                // Sent without a payload, so listeners cannot tell which create operation failed
                // from this event alone.
                eEventRouter.SendEvent(eEventType.EMAIL_ACCOUNT_CREATE_FAILED)
                operationEmailAccountCreators.remove(_operation)
            }

            is eOperationEmailAccountUpdate -> {
                eLog.DEBUG(TAG, "[OnOperationFail] update id/${_operation.id}")
                operationEmailAccountUpdaters.remove(_operation)
            }
        }
    }

    /**
     * Returns the new operation's id, or -1 when Start reports false; a failed start is never
     * added to the list, so Find and Destroy will not see it.
     */
    fun EmailAccountCreateOperationCreate() : Int {
        val emailAccountCreate = eOperationEmailAccountCreate(this, eIdGenerator.Generate())
        if (emailAccountCreate.Start()) {
            operationEmailAccountCreators.add(emailAccountCreate)
            return emailAccountCreate.id
        }
        return -1
    }

    /**
     * Linear search; returns null once the operation has completed, failed or been destroyed,
     * since all three paths remove it.
     */
    fun EmailAccountCreateOperationFind(_id: Int) : eOperationEmailAccountCreate? {
        return operationEmailAccountCreators.find { it.id == _id }
    }

    /**
     * Unknown ids are ignored. A found operation is stopped first and then removed, so it gets no
     * further JNI events from OnHandleJNIEvent.
     */
    fun EmailAccountCreateOperationDestroy(_id: Int) {
        eLog.DEBUG(TAG, "[EmailAccountCreateOperationDestroy] _id/$_id")
        val emailAccountCreate = EmailAccountCreateOperationFind(_id)
        if (emailAccountCreate != null) {
            eLog.DEBUG(TAG, "[EmailAccountCreateOperationDestroy] stop and remove")
            emailAccountCreate.Stop()
            operationEmailAccountCreators.remove(emailAccountCreate)
        }
    }

    /**
     * Hands the same URL, null included, to every tracked create operation and sends one restart
     * event per operation carrying that operation's id; with no operations tracked, nothing
     * happens.
     */
    fun EmailAccountCreateOperationRedirectUrlFromBrowser(_url: String?) {
        operationEmailAccountCreators.forEach { emailAccountCreate ->
            emailAccountCreate.RedirectURL(_url)

            eEventRouter.SendEvent(eEventType.RESTART_UI_EMAIL_ACCOUNT_ADD, eRestartEmailAccountAddForOperation(emailAccountCreate.id))
        }
    }

    /**
     * Only EWS and IMAP accounts have update operations; any other type gives null and ends in the
     * error log. Each branch draws its own fresh id.
     */
    fun EmailAccountUpdateStart(_emailAddress: String, _accountType: eEmailAccountType) {
        val emailAccountUpdate = when (_accountType) {
            eEmailAccountType.EWS -> eOperationEmailAccountUpdateExchange(this, eIdGenerator.Generate(), _emailAddress)
            eEmailAccountType.IMAP -> eOperationEmailAccountUpdateIMAP(this, eIdGenerator.Generate(), _emailAddress)
            else -> null
        }

        // Short-circuit order matters: Start is only called on a non-null operation, and a started
        // operation is tracked only if Start returned true.
        if ((emailAccountUpdate != null) &&
            emailAccountUpdate.Start()) {
            operationEmailAccountUpdaters.add(emailAccountUpdate)
        }
        else {
            eLog.ERROR(TAG, "[EmailAccountUpdateStart] failed")
        }
    }

    /**
     * Stops the first update operation started for this address but leaves it in the list; it
     * leaves only through OnOperationComplete or OnOperationFail. No match means no effect.
     */
    fun EmailAccountUpdateStop(_emailAddress: String?) {
        val emailAccountUpdate = operationEmailAccountUpdaters.find { it.emailAddress == _emailAddress }
        emailAccountUpdate?.Stop()
    }

    /**
     * Returns null for ids that were never started or have already completed or failed.
     */
    fun FindAccountUpdateOperation(_operationId: Int) : eOperationEmailAccountUpdate? {
        return operationEmailAccountUpdaters.find { it.id == _operationId }
    }

    /**
     * The type is sent as its ordinal, so reordering the constants of eEmailAccountType changes
     * the number the native side receives. True only means the event was sent; the outcome arrives
     * later as JNI events.
     */
    fun EmailAccountCreate(_type: eEmailAccountType, _email: String?, _password: String?) : Boolean {
        if (eCore.EventSend(eJNIEventEmailAccountCreateEmailAccount(_type.ordinal, _email, _password)).not()) {
            eLog.ERROR(TAG, "EmailAccountCreate send failed")
            return false
        }

        return true
    }

    /**
     * Unlike EmailAccountCreate, a send failure is reported to the UI as an event instead of a
     * return value.
     */
    fun ExchangeEmailAccountCreate(_email: String, _serverAddress: String?, _domain: String?, _password: String) {
        if (eCore.EventSend(eJNIEventEmailAccountCreateEWS(_email, _serverAddress, _domain, _password)).not()) {
            eLog.ERROR(TAG, "[ExchangeEmailAccountCreate] Can't send event")
            eEventRouter.SendEvent(eEventType.EMAIL_ACCOUNT_CREATE_START_FAIL)
        }
    }

    /**
     * Returns false only when the event could not be sent; the URL itself is not checked here.
     */
    fun EmailAccountCreateRedirectURL(_url: String?) : Boolean {
        eLog.DEBUG(TAG, "[EmailAccountCreateRedirectURL] _url/$_url")
        if (eCore.EventSend(eJNIEventEmailAccountCreateEmailAccountURL(_url)).not()) {
            eLog.ERROR(TAG, "[EmailAccountCreateRedirectURL] send failed")
            return false
        }

        return true
    }

    /**
     * The send result is ignored, so the caller cannot tell whether the cancel reached the native
     * side.
     */
    fun EmailAccountCreateCancel(_email: String?) {
        eCore.EventSend(eJNIEventEmailAccountCreateCancel(_email))
    }

    /**
     * The encryption choice is converted with ToValue before sending; the IMAP and SMTP variants
     * differ only in the last field, user name versus anonymous flag.
     */
    fun EmailAccountCreateConfigureIMAP(_email: String, _serviceName: String, _port: Int, _encrypted: eConnectionSettingsEncryptionType, _userName: String?) : Boolean {
        return eCore.EventSend(eJNIEventFromEmailAccountCreateTransportSettingsIMAP(_email, _serviceName, _port, _encrypted.ToValue(), _userName))
    }

    fun EmailAccountCreateConfigureSMTP(_email: String, _serviceName: String, _port: Int, _encrypted: eConnectionSettingsEncryptionType, _isAnonymous: Boolean) : Boolean {
        return eCore.EventSend(eJNIEventFromEmailAccountCreateTransportSettingsSMTP(_email, _serviceName, _port, _encrypted.ToValue(), _isAnonymous))
    }

    /**
     * A null address short-circuits to null; otherwise returns the stored account, or null for an
     * unknown address.
     */
    fun EmailAccountFind(_email: String?) : eEmailAccount? {
        if (_email == null) return null

        return emailAccounts.getOrElse(_email) { null }
    }

    /**
     * Only reports whether the request was sent; the account stays in the map until the removed
     * JNI event reaches OnEmailAccountRemoved.
     */
    fun EmailAccountRemove(_email: String) : Boolean {
        return eCore.EventSend(eJNIEventEmailAccountRemove(_email))
    }

    /**
     * Returns the map's live values view, not a copy, so later adds and removals show through to
     * callers holding it.
     */
    fun EmailAccounts(): Collection<eEmailAccount> = emailAccounts.values

    /**
     * Every matched id returns true; unmatched ids return false so the caller can see the event
     * was not handled here. Most cases Cast the event to the type their handler expects.
     */
    override fun OnHandleJNIEvent(_event: eJNIEvent) : Boolean {
        when (_event.id) {
            // Email account create
            400 -> OnEmailAccountCreated(_event.Cast())
            401 -> OnEmailAccountCreateStateUpdate(_event.Cast())
            404 -> OnEmailAccountCreateURL(_event.Cast())
            // Email account remove
            407 -> OnEmailAccountRemoved(_event.Cast())
            // Email account updating
            408 -> OnEmailAccountConnectionStateUpdate(_event.Cast())
            409 -> OnEmailAccountAddresseeUpdate(_event.Cast())
            411 -> OnEmailAccountSettingsUpdate(_event.Cast())
            412 -> OnEmailAccountSettingsUpdateStateChange(_event.Cast())
            413 -> OnEmailAccountSettingsUpdateFailReason(_event.Cast())
            415 -> OnEmailAccountCreateTransportSettingsIMAP(_event.Cast())
            416 -> OnEmailAccountCreateTransportSettingsSMTP(_event.Cast())
            // SMAccount create
            500 -> OnSMAccountCreate(_event.Cast())
            525 -> OnRDAccountLogoutStartResult(_event.Cast())
            526 -> OnRDAccountLogoutComplete(_event.Cast())
            528 -> OnRDAccountExtraLockUpdate(_event.Cast())
            531 -> OnRDAccountExtraLockUnlockByPasswordResult(_event.Cast())
            // Operation Email account creation
            1002, 1004, 1006, 1007 -> {
                // Every create operation receives every event in this group, and each one must
                // decide whether the event is its own. Iterating a copy keeps the loop intact if
                // an operation is removed from the list while handling the event.
                operationEmailAccountCreators.toList().forEach { it.OnJNIEventHandle(_event) }
            }
            // Operation Email account update
            1102 -> {
                // Same broadcast-over-a-copy pattern as for the create operations, applied to the
                // running updates.
                operationEmailAccountUpdaters.toList().forEach { it.OnJNIEventHandle(_event) }
            }
            // SMAccount authorization
            2004 -> OnEmailAccountSMAccountCreateStateUpdate(_event.Cast())
            2005 -> OnSMAccountCreated(_event.Cast())
            2007 -> OnSMAccountAuthStartFailed(_event.Cast())
            2008 -> OnSMAccountAuthApiStartFailed(_event.Cast())
            2009 -> OnSMAccountAuthStateUpdate(_event.Cast())
            // SM_ACCOUNT
            2100 -> OnSMAccountStateUpdate(_event.Cast())
            2101 -> OnSMAccountStatePasswordObsolete(_event.Cast())
            2112 -> OnSMAccountStateModeUpdate(_event.Cast())
            2201 -> OnSMAccountRemoveComplete(_event.Cast())
            2304 -> OnSMAccountPasswordChangeStateUpdate(_event.Cast())
            2400 -> OnSMAccountSupportedCountryAdd(_event.Cast())
            3000 -> OnSMAccountServiceDomainAdd(_event.Cast())
            3101 -> OnEmailAccountSMAccountsRefreshComplete(_event.Cast())

            else -> return false
        }
        return true
    }

    /**
     * Two-step lookup: account by address, then its authorization operation by id; if either is
     * missing, the event is dropped silently. The next three handlers follow the same pattern.
     */
    private fun OnSMAccountCreated(_event: eJNIEventSMAccountAuthorizationAccountCreated) {
        emailAccounts[_event.emailAddress]?.let { emailAccount ->
            emailAccount.OperationAuthorizationFind(_event.operationId)?.let { emailAccountOperationAuthorization ->
                emailAccountOperationAuthorization.OnSMAccountCreated()
            }
        }
    }

    private fun OnSMAccountAuthStartFailed(_event: eJNIEventSMAccountAuthorizationAuthorizeStartFailed) {
        emailAccounts[_event.emailAddress]?.let { emailAccount ->
            emailAccount.OperationAuthorizationFind(_event.operationId)?.let { emailAccountOperationAuthorization ->
                emailAccountOperationAuthorization.OnAuthorizationStartFailed(eRDAccountAuthorizationStartResult.FromValue(_event.reason))
            }
        }
    }

    private fun OnSMAccountAuthApiStartFailed(_event: eJNIEventSMAccountAuthorizationAuthorizeApiStartFailed) {
        emailAccounts[_event.emailAddress]?.let { emailAccount ->
            emailAccount.OperationAuthorizationFind(_event.operationId)?.let { emailAccountOperationAuthorization ->
                emailAccountOperationAuthorization.OnAuthorizationApiStartFailed(eClientCreateResult.FromValue(_event.reason))
            }
        }
    }

    /**
     * Each raw integer field is mapped to its enum through FromValue before the call; the phone
     * mask, next-try time and version fields pass through unchanged.
     */
    private fun OnSMAccountAuthStateUpdate(_event: eJNIEventSMAccountAuthorizationStateUpdate) {
        emailAccounts[_event.emailAddress]?.let { emailAccount ->
            emailAccount.OperationAuthorizationFind(_event.operationId)?.let { emailAccountOperationAuthorization ->
                emailAccountOperationAuthorization.OnSMAccountAuthorizationStateUpdate(
                        eRDAccountAuthorizationState.FromValue(_event.state),
                        eRDAccountAuthorizationState.FromValue(_event.statePrev),
                        eSMAccountServiceState.FromValue(_event.serviceState),
                        eRDAccountAuthorizationEnterFailReason.FromValue(_event.enterResult),
                        eAntiBruteForceResult.FromValue(_event.antibrutforceResult),
                        eRDAccountApproveCodeCheckResult.FromValue(_event.approveCodeResult),
                        eRDAccountAuthorizationPasswordSetResult.FromValue(_event.authSetResult),
                        eRDAccountAuthorizationCheckResult.FromValue(_event.authCheckResult),
                        eRDAccountAuthorizationChangeStartResult.FromValue(_event.authChangeResult),
                        eRDAccountAuthorizationRestoreStartResult.FromValue(_event.authRestoreResult),
                        _event.phoneNumberMaskForApproveCode,
                        _event.nextTryAvailableDateTime,
                        _event.versionRequired,
                        _event.versionRecommended
                )
            }
        }
    }

    /**
     * The !! operators throw a NullPointerException if the event lacks a service name, calling
     * code or country code, but only when the address matches a stored account.
     */
    private fun OnSMAccountSupportedCountryAdd(_event: eJNIEventSMAccountSupportedCountryAdd) {
        emailAccounts[_event.emailAddress]?.let { emailAccount ->
            emailAccount.OnJNIEventSMAccountSupportedCountryAdd(_event.serviceName!!, _event.callingCode!!, _event.countryCode!!)
        }
    }

    /**
     * Safe-call chain: an unknown address or a service name not found by SMAccountFind ends the
     * call with no effect. The next three handlers follow the same pattern.
     */
    private fun OnSMAccountStateUpdate(_event: eJNIEventSMAccountStateUpdate) {
        emailAccounts[_event.emailAddress]?.SMAccountFind(_event.serviceName)?.OnStateUpdate(eRDAccountState.FromValue(_event.state), eRDAccountType.FromValue(_event.accountType))
    }

    private fun OnSMAccountStatePasswordObsolete(_event: eJNIEventSMAccountPasswordObsolete) {
        emailAccounts[_event.emailAddress]?.SMAccountFind(_event.serviceName)?.OnPasswordObsolete()
    }

    private fun OnSMAccountStateModeUpdate(_event: eJNIEventSMAccountModeUpdate) {
        emailAccounts[_event.emailAddress]?.SMAccountFind(_event.serviceName)?.OnModeUpdate(eRDAccountServiceMode.FromValue(_event.mode), eRDAccountServiceModeReadOnlyReason.FromValue(_event.modeReason))
    }

    private fun OnSMAccountRemoveComplete(_event: eJNIEventSMAccountRemoveComplete) {
        emailAccounts[_event.emailAddress]?.OnSMAccountRemoved(_event.serviceName)
    }

    /**
     * Forwards to the account rather than to a single SM account, passing the service name and
     * operation id so the account can choose the target itself.
     */
    private fun OnSMAccountPasswordChangeStateUpdate(_event: eJNIEventSMAccountPasswordChangeStateUpdate) {
        emailAccounts[_event.emailAddress]?.OnPasswordChangeStateUpdate(
                _event.serviceName,
                _event.operationId,
                eRDAccountPasswordChangeState.FromValue(_event.state),
                eRDAccountPasswordChangeState.FromValue(_event.statePrev),
                eSMAccountPasswordChangeAuthChangeStartResult.FromValue(_event.changeResult),
                eSMAccountPasswordChangeAuthSetResult.FromValue(_event.setResult),
                eAntiBruteForceResult.FromValue(_event.antiBruteForceResult),
                _event.nextTryAvailableDT
        )
    }

    /**
     * Needs no stored account; only a null address suppresses the UI event.
     */
    private fun OnEmailAccountSMAccountsRefreshComplete(_event: eJNIEventEmailAccountSMAccountsRefreshComplete) {
        _event.emailAddress?.let { eEventRouter.SendEvent(eEventType.EMAIL_ACCOUNT_SM_ACCOUNTS_REFRESH_COMPLETE, eEmailAccountAddress(it)) }
    }

    /**
     * Logged before the lookup, so the log line appears even when the address has no stored
     * account.
     */
    private fun OnEmailAccountSMAccountCreateStateUpdate(_event: eJNIEventSMAccountCreateStateUpdate) {
        eLog.DEBUG(TAG, "[OnEmailAccountSMAccountCreateStateUpdate] email/${_event.emailAddress}")
        emailAccounts[_event.emailAddress]?.OnJNIEventSMAccountCreateStateUpdate(
                _event.operationId,
                eSMAccountCreateState.FromValue(_event.state),
                eSMAccountCreateFailReason.FromValue(_event.result)
        )
    }

    /**
     * Entries with a null email are skipped. getOrPut builds a new account from type and password
     * only when the address is absent. An existing account keeps its original type and password
     * but has validity, both transport configs and both connection states overwritten. A created
     * event is sent for every non-null entry, new or not.
     */
    private fun OnEmailAccountCreated(_event: eJNIEventEmailAccountCreate) {
        for (emailAccountEvent in _event.emailAccounts) {
            if (emailAccountEvent.email != null) {
                val emailAccount = emailAccounts.getOrPut(emailAccountEvent.email!!) { eEmailAccount(emailAccountEvent.email!!, eEmailAccountType.FromValue(emailAccountEvent.accountType), emailAccountEvent.password) }

                emailAccount.IsValid(emailAccountEvent.isValid)
                emailAccount.ImapConfig(eTransportConfigIMAP(emailAccountEvent.email!!, emailAccountEvent.imapServer, emailAccountEvent.imapPort, eConnectionSettingsEncryptionType.FromValue(emailAccountEvent.imapUseEncryption), emailAccountEvent.imapUserName))
                emailAccount.SmtpConfig(eTransportConfigSMTP(emailAccountEvent.email!!, emailAccountEvent.smtpServer, emailAccountEvent.smtpPort, eConnectionSettingsEncryptionType.FromValue(emailAccountEvent.smtpUseEncryption), emailAccountEvent.smtpIsAnonymous))
                // Both transports start in the reported state with FAIL_UNKNOWN as reason; true
                // selects IMAP and false SMTP.
                emailAccount.OnJNIEventConnectionStateUpdate(eEmailAccountConnectionState.FromValue(emailAccountEvent.imapState), eEmailAccountConnectionFailReason.FAIL_UNKNOWN, true)
                emailAccount.OnJNIEventConnectionStateUpdate(eEmailAccountConnectionState.FromValue(emailAccountEvent.smtpState), eEmailAccountConnectionFailReason.FAIL_UNKNOWN, false)
                emailAccount.OnJNIEventEwsConfig(emailAccountEvent.ewsUrl, emailAccountEvent.imapUserName)

                eEventRouter.SendEvent(eEventType.EMAIL_ACCOUNT_CREATED, emailAccount)
            }
        }
    }

    /**
     * remove returns null for an unknown address, in which case no events go out. Otherwise one
     * RD_ACCOUNT_REMOVED event is sent per SM account, all before the single
     * EMAIL_ACCOUNT_REMOVED.
     */
    private fun OnEmailAccountRemoved(_emailAccountRemoved: eJNIEventEmailAccountRemoved) {
        emailAccounts.remove(_emailAccountRemoved.email)?.let { emailAccount ->
            val smAccounts = emailAccount.SMAccounts()
            for (smAccount in smAccounts)
                eEventRouter.SendEvent(eEventType.RD_ACCOUNT_REMOVED, smAccount)
            eEventRouter.SendEvent(eEventType.EMAIL_ACCOUNT_REMOVED, emailAccount)
        }
    }

    /**
     * Does not touch the map; current and previous states are mapped with Get, and the error code
     * goes through FromValue into the payload.
     */
    private fun OnEmailAccountCreateStateUpdate(_event: eJNIEventEmailAccountCreateStateUpdate) {
        eEventRouter.SendEvent(
                eEventType.EMAIL_ACCOUNT_CREATE_STATE_UPDATE,
                eEmailAccountCreateStatePayload(eEmailAccountCreateState.Get(_event.stateCurrent), eEmailAccountCreateState.Get(_event.statePrev), eEmailAccountConnectionFailReason.FromValue(_event.error))
        )
    }

    /**
     * Updates for an address not in the map are dropped.
     */
    private fun OnEmailAccountConnectionStateUpdate(_event: eJNIEventEmailAccountConnectionStateUpdate) {
        emailAccounts[_event.email]?.OnJNIEventConnectionStateUpdate(eEmailAccountConnectionState.FromValue(_event.state), eEmailAccountConnectionFailReason.FromValue(_event.failReason), _event.isIMAP)
    }

    /**
     * Looks the account up twice; an unknown address skips both the settings update and the EWS
     * config update.
     */
    private fun OnEmailAccountSettingsUpdate(_event: eJNIEventEmailAccountSettingsUpdate) {
        emailAccounts[_event.email]?.OnJNIEventSettingsUpdate(_event.password, _event.imapServer, _event.imapPort, eConnectionSettingsEncryptionType.FromValue(_event.imapUseEncryption), _event.imapUserName, _event.smtpServer, _event.smtpPort, eConnectionSettingsEncryptionType.FromValue(_event.smtpUseEncryption), _event.smtpIsAnonymous)
        emailAccounts[_event.email]?.OnJNIEventEwsConfig(_event.ewsURL, _event.ewsDomain)
    }

    private fun OnEmailAccountSettingsUpdateStateChange(_event: eJNIEventEmailAccountSettingsUpdateStateChange) {
        emailAccounts[_event.email]?.OnJNIEventSettingsUpdateStateChange(eEmailAccountSettingsUpdateState.FromValue(_event.state))
    }

    private fun OnEmailAccountSettingsUpdateFailReason(_event: eJNIEventEmailAccountSettingsUpdateFailReason) {
        emailAccounts[_event.email]?.OnJNIEventSettingsUpdateFailReason(eEmailAccountSettingsUpdateFailReason.FromValue(_event.reason))
    }

    /**
     * Turns the autodetected IMAP settings into a UI event without storing them; a null email
     * throws at !!.
     */
    private fun OnEmailAccountCreateTransportSettingsIMAP(_transportSettings: eJNIEventFromEmailAccountCreateTransportSettingsIMAP) {
        eEventRouter.SendEvent(
                eEventType.EMAIL_ACCOUNT_IMAP_AUTO_CONFIG,
                eTransportConfigIMAP(_transportSettings.email!!, _transportSettings.serverName, _transportSettings.port, eConnectionSettingsEncryptionType.FromValue(_transportSettings.useEncryption), _transportSettings.userName)
        )
    }

    /**
     * The SMTP counterpart of the IMAP auto-config handler, with the anonymous flag in place of
     * the user name; a null email also throws at !!.
     */
    private fun OnEmailAccountCreateTransportSettingsSMTP(_transportSettings: eJNIEventFromEmailAccountCreateTransportSettingsSMTP) {
        eEventRouter.SendEvent(
                eEventType.EMAIL_ACCOUNT_SMTP_AUTO_CONFIG,
                eTransportConfigSMTP(_transportSettings.email!!, _transportSettings.serverName, _transportSettings.port, eConnectionSettingsEncryptionType.FromValue(_transportSettings.useEncryption), _transportSettings.isAnonymous)
        )
    }

    /**
     * The URL, which may be null, is only wrapped and published; no operation is consulted.
     */
    private fun OnEmailAccountCreateURL(_event: eJNIEventEmailAccountCreateEmailAccountURL) {
        eEventRouter.SendEvent(eEventType.EMAIL_ACCOUNT_CREATE_URL, eEmailCreateURL(_event.url))
    }

    private fun OnEmailAccountAddresseeUpdate(_event: eJNIEventEmailAccountAddresseeUpdate) {
        emailAccounts[_event.emailAccount]?.OnJNIEventAddresseeUpdate(_event.addressee)
    }

    /**
     * Builds nothing itself; the account receives the service id plus the mapped type and state,
     * and an unknown address drops the event.
     */
    private fun OnSMAccountCreate(_event: eJNIEventRDAccountCreate) {
        emailAccounts[_event.email]?.OnJNIEventSMAccountCreate(_event.serviceId, eRDAccountType.FromValue(_event.rdAccountType), eRDAccountState.FromValue(_event.rdAccountState))
    }

    /**
     * serviceId and domainName are forced with !! and throw if null; the description and preferred
     * flag pass through unchecked.
     */
    private fun OnSMAccountServiceDomainAdd(_event: eJNIEventSMAccountServiceDomainAdd) {
        emailAccounts[_event.emailAddress]?.OnJNIEventSMAccountServiceDomainAdd(_event.serviceId!!, _event.domainName!!, _event.domainDesc, _event.isPreferred)
    }

    /**
     * Logging only: neither logout event changes any account or sends a UI event.
     */
    private fun OnRDAccountLogoutStartResult(_event: eJNIEventRDAccountLogoutStartResult) {
        eLog.DEBUG(TAG, "[OnRDAccountLogoutStartResult] email/${_event.email}, serviceName/${_event.serviceName}, result/${_event.result}")
    }

    private fun OnRDAccountLogoutComplete(_event: eJNIEventRDAccountLogoutComplete) {
        eLog.DEBUG(TAG, "[OnRDAccountLogoutComplete] email/${_event.email}, serviceName/${_event.serviceName}")
    }

    /**
     * Reaches the SM account through the same safe-call chain as the state handlers, so a missing
     * account or service makes the update a no-op.
     */
    private fun OnRDAccountExtraLockUpdate(_event: eJNIEventRDAccountExtraLockUpdate) {
        emailAccounts[_event.email]?.SMAccountFind(_event.serviceName)?.OnExtraLockUpdate(_event.isLocked)
    }

    /**
     * The raw result is mapped through FromValue before it reaches the SM account.
     */
    private fun OnRDAccountExtraLockUnlockByPasswordResult(_event: eJNIEventRDAccountUnlockByPasswordResult) {
        emailAccounts[_event.email]?.SMAccountFind(_event.serviceName)?.OnExtraLockUnlockByPasswordResult(eRDAccountExtraLockUnlockByPasswordResult.FromValue(_event.result))
    }

    companion object {
        /**
         * Prefix for every eLog line written by this class.
         */
        private const val TAG = "eAccountsControl"
    }
}
