/*
 * Keeps the client-side state of one email address and passes requests for it to the native core.
 * Outgoing requests such as settings updates, removals and refreshes go out through
 * eCore.EventSend as JNI events. Their results come back through the OnJNIEvent callbacks, which
 * update fields and then broadcast this object, or a child account, through eEventRouter. Child
 * accounts live in smAccounts, keyed by a service string. Authorization operations are kept by
 * operation id from the moment they start until their owner callbacks remove them.
 */
package com.app.stealthmail.api.controls.accounts.email_account

import com.app.stealthmail.api.controls.accounts.email_account.enums.eConnectionSettingsEncryptionType
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionState
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountSettingsUpdateFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountSettingsUpdateState
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountType
import com.app.stealthmail.api.controls.accounts.email_account.enums.eSMAccountCreateFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eSMAccountCreateState
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.eOperationStealthMailAccountAuthorize
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountPasswordChangeState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountType
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountPasswordChangeAuthChangeStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountPasswordChangeAuthSetResult
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfigIMAP
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfigSMTP
import com.app.stealthmail.api.eIdGenerator
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.enums.eAntiBruteForceResult
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountSettingsUpdate
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountSettingsUpdateCancel
import com.app.stealthmail.events.jni.rd_accounts.eJNIEventRDAccountRemove
import com.app.stealthmail.events.jni.sm_account.eJNIEventEmailAccountSMAccountsRefresh
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountRemove
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload

/**
 * emailAddress is fixed for the object's life and is sent with every outgoing event, so it is what
 * ties native replies to this instance.
 */
class eEmailAccount(
    private val emailAddress: String,
    private var accountType: eEmailAccountType,
    private var password: String?) :
        ePayload, eOperationOwner {
    private var ewsServerAddress: String? = null
    private var domainUserName: String? = null
    /**
     * Starts false and changes only through the IsValid(Boolean) setter; nothing in this class
     * sets it by itself.
     */
    private var isValid = false

    private var imapConfig: eTransportConfigIMAP? = null
    private var smtpConfig: eTransportConfigSMTP? = null

    /**
     * Each transport's state and fail reason are always written together in
     * OnJNIEventConnectionStateUpdate, so a reader sees a consistent pair after each event.
     */
    private var imapState = eEmailAccountConnectionState.OFF
    private var imapFailReason = eEmailAccountConnectionFailReason.FAIL_UNKNOWN
    private var smtpState = eEmailAccountConnectionState.OFF
    private var smtpFailReason = eEmailAccountConnectionFailReason.FAIL_UNKNOWN

    /**
     * Rebuilt wholesale by OnJNIEventAddresseeUpdate; Addressee() hands out this same list rather
     * than a copy.
     */
    private val addressee: MutableList<String> = ArrayList()

    /**
     * Defaults to SUCCESS with fail reason NONE until the native side reports a settings update
     * state.
     */
    private var settingsUpdateState: eEmailAccountSettingsUpdateState =
        eEmailAccountSettingsUpdateState.SUCCESS
    private var settingsUpdateFailReason: eEmailAccountSettingsUpdateFailReason =
        eEmailAccountSettingsUpdateFailReason.NONE

    /**
     * The same map is looked up by arguments named service name in some methods and service id in
     * others.
     */
    private val smAccounts = HashMap<String, eSMAccount>()
    /**
     * An operation stays here only while it is in flight; it is added after a successful Start and
     * removed in OnOperationComplete or OnOperationFail.
     */
    private val stealthMailAccountAuthOperations = HashMap<Int, eOperationStealthMailAccountAuthorize>()

    override fun <ePayloadType : ePayload?> Cast(): ePayloadType {
        return super.Cast()
    }

    /**
     * Removing the entry lets a later StealthMailAccountAuthorize for the same service start a new
     * operation instead of reusing this one. Unknown ids are ignored silently.
     */
    override fun OnOperationComplete(_operation: eOperation) {
        if (_operation is eOperationStealthMailAccountAuthorize) {
            if (stealthMailAccountAuthOperations.remove(_operation.id) != null) {
                eLog.DEBUG(TAG, "[OnOperationComplete] operation found and removed")
            }
        }
    }

    /**
     * Failure takes the same removal path as completion, so a failed service can be authorized
     * again.
     */
    override fun OnOperationFail(_operation: eOperation) {
        if (_operation is eOperationStealthMailAccountAuthorize) {
            if (stealthMailAccountAuthOperations.remove(_operation.id) != null) {
                eLog.DEBUG(TAG, "[OnOperationComplete] operation found and removed")
            }
        }
    }

    /**
     * Creates and announces the account locally without any native call, replacing any entry
     * already stored under that service name.
     */
    fun StealthMailAccountCreate(_serviceName: String) {
        val account = eSMAccount(emailAddress, _serviceName)

        smAccounts[_serviceName] = account
        eEventRouter.SendEvent(eEventType.SM_ACCOUNT_CREATED, account)
    }

    fun StealthMailAccountFind(_serviceName: String?): eSMAccount? {
        _serviceName ?: return null

        return smAccounts[_serviceName]
    }

    /**
     * Only sends the request; the map entry stays until the native side confirms through
     * OnSMAccountRemoved. A send failure is logged and not reported to the caller.
     */
    fun StealthMailAccountRemove(_serviceName: String) {
        if (!eCore.EventSend(eJNIEventSMAccountRemove(emailAddress, _serviceName))) {
            eLog.ERROR(TAG, "[StealthMailAccountRemove] failed")
            return
        }
    }

    /**
     * A null or unknown name removes nothing and sends no event.
     */
    fun OnSMAccountRemoved(_serviceName: String?) {
        val account = smAccounts.remove(_serviceName) ?: return

        eEventRouter.SendEvent(eEventType.SM_ACCOUNT_REMOVED, account)
    }

    /**
     * Deduplicates per service: the first call for "x" starts an operation (say id 7) and stores
     * it, and a second call before it finishes returns 7 again. It returns -1 when Start fails,
     * and that operation is not stored. A non-null _serviceName is required whenever no operation
     * exists yet.
     */
    fun StealthMailAccountAuthorize(_serviceName: String?): Int {
        val authorizeOperation = _serviceName?.let { OperationAuthorizationFindByServiceName(it) }

        authorizeOperation ?: run {
            val operation = eOperationStealthMailAccountAuthorize(
                this,
                eIdGenerator.Generate(),
                emailAddress,
                _serviceName!!)

            eLog.DEBUG(TAG, "[StealthMailAccountAuthorize] operationId/${operation.id}")

            if (!operation.Start())
                return -1

            stealthMailAccountAuthOperations[operation.id] = operation

            return operation.id
        }

        return authorizeOperation.id
    }

    fun OperationAuthorizationFind(_id: Int): eOperationStealthMailAccountAuthorize?
            = stealthMailAccountAuthOperations[_id]

    /**
     * Linear scan over the in-flight operations that returns the first one whose serviceName is
     * equal to the argument.
     */
    fun OperationAuthorizationFindByServiceName(_serviceName: String): eOperationStealthMailAccountAuthorize? {
        for (authOp in stealthMailAccountAuthOperations) {
            if (authOp.value.serviceName.equals(_serviceName))
                return authOp.value
        }
        return null
    }

    /**
     * Forwards the native password-change progress to the matching child account; a null or
     * unknown service name drops the update.
     */
    fun OnPasswordChangeStateUpdate(
        _serviceName: String?,
        _operationId: Int,
        _state: eRDAccountPasswordChangeState,
        _statePrev: eRDAccountPasswordChangeState,
        _changeResult: eSMAccountPasswordChangeAuthChangeStartResult,
        _setResult: eSMAccountPasswordChangeAuthSetResult,
        _antiBruteForceResult: eAntiBruteForceResult,
        _nextTryAvailableDT: Long)
    {
        val account = smAccounts[_serviceName] ?: return

        account.OnPasswordChangeStateUpdate(
            _operationId, _state, _statePrev, _changeResult,
            _setResult, _antiBruteForceResult, _nextTryAvailableDT)
    }

    /**
     * Only sends the request and returns whether the send succeeded. No field changes here; the
     * resulting values arrive later through OnJNIEventSettingsUpdate and OnJNIEventEwsConfig. The
     * encryption enums are converted with ToValue before crossing JNI.
     */
    fun SettingsUpdate(
        _password: String,
        _imapServer: String?,
        _imapPort: Int,
        _imapEncrypted: eConnectionSettingsEncryptionType,
        _imapUserName: String?,
        _smtpServer: String?,
        _smtpPort: Int,
        _smtpEncrypted: eConnectionSettingsEncryptionType,
        _smtpIsAnonymous: Boolean,
        _ewsUrl: String?,
        _ewsDomain: String?): Boolean {
        return eCore.EventSend(eJNIEventEmailAccountSettingsUpdate(
            emailAddress, _password, _imapServer, _imapPort, _imapEncrypted.ToValue(), _imapUserName,
            _smtpServer, _smtpPort, _smtpEncrypted.ToValue(), _smtpIsAnonymous,
            _ewsUrl, _ewsDomain))
    }

    /**
     * A failed send is only logged, so callers cannot tell whether the cancel reached the native
     * side.
     */
    fun SettingsUpdateCancel() {
        if (!eCore.EventSend(eJNIEventEmailAccountSettingsUpdateCancel(emailAddress))) {
            eLog.ERROR(TAG, "Can't send email update cancel signal")
            return
        }
    }

    fun RDAccountRemove(_serviceName: String): Boolean {
        return eCore.EventSend(eJNIEventRDAccountRemove(emailAddress, _serviceName))
    }

    /**
     * Same lookup as StealthMailAccountFind; a null id returns null.
     */
    fun SMAccountFind(_serviceId: String?): eSMAccount? {
        val id = _serviceId ?: return null

        return smAccounts[id]
    }

    /**
     * The local map is cleared only after the refresh request was sent, so a failed send leaves
     * the current accounts in place. After a successful send, the accounts are filled in again by
     * OnJNIEventSMAccountCreate callbacks.
     */
    fun SMAccountsRefresh(): Boolean {
        if (!eCore.EventSend(eJNIEventEmailAccountSMAccountsRefresh(emailAddress))) {
            eLog.ERROR(TAG, "[SMAccountsRefresh] send failed")
            return false
        }

        smAccounts.clear()
        return true
    }

    /**
     * Native create-state updates carry only an operation id, so every in-flight authorization is
     * checked for a matching create sub-operation id. No match drops the update, and a null
     * sub-operation is skipped.
     */
    fun OnJNIEventSMAccountCreateStateUpdate(
        _operationId: Int,
        _state: eSMAccountCreateState,
        _result: eSMAccountCreateFailReason) {
        eLog.DEBUG(TAG, "[OnJNIEventSMAccountCreateStateUpdate]")

        stealthMailAccountAuthOperations.forEach {
            if (it.value.SMAccountCreateOperationId() == _operationId)
                it.value.SMAccountCreateOperation()?.OnJNIEventNativeOperationStateUpdate(_state, _result)
        }
    }

    /**
     * Replaces the password and both transport configs with new objects built from the native
     * values, then sends one event. The EWS fields are left as they are; they arrive separately
     * through OnJNIEventEwsConfig.
     */
    fun OnJNIEventSettingsUpdate(
        _password: String?,
        _imapServer: String?,
        _imapPort: Int,
        _imapEncrypted: eConnectionSettingsEncryptionType,
        _imapUserName: String?,
        _smtpServer: String?,
        _smtpPort: Int,
        _smtpEncrypted: eConnectionSettingsEncryptionType,
        _smtpIsAnonymous: Boolean)
    {
        Password(_password)
        ImapConfig(eTransportConfigIMAP(
            emailAddress, _imapServer, _imapPort, _imapEncrypted, _imapUserName))
        SmtpConfig(eTransportConfigSMTP(
            emailAddress, _smtpServer, _smtpPort, _smtpEncrypted, _smtpIsAnonymous))

        eEventRouter.SendEvent(eEventType.EMAIL_ACCOUNT_SETTINGS_UPDATE, this)
    }

    /**
     * The state is stored before the event, so listeners reading SettingsUpdateState() see the new
     * value.
     */
    fun OnJNIEventSettingsUpdateStateChange(_state: eEmailAccountSettingsUpdateState)
    {
        settingsUpdateState = _state
        eEventRouter.SendEvent(eEventType.EMAIL_ACCOUNT_SETTINGS_UPDATE_STATE_CHANGE, this)
    }

    /**
     * As with the state, the reason is stored first so listeners can read it through
     * SettingsUpdateFailReason().
     */
    fun OnJNIEventSettingsUpdateFailReason(_failReason: eEmailAccountSettingsUpdateFailReason)
    {
        settingsUpdateFailReason = _failReason
        eEventRouter.SendEvent(eEventType.EMAIL_ACCOUNT_SETTINGS_UPDATE_FAIL_REASON, this)
    }

    fun OnJNIEventAddresseeUpdate(_addressee: String) {
        addressee.clear()

        val list = _addressee.split(" ", ",", ";")
        list.forEach {
            if (it.isBlank())
                return@forEach

            addressee.add(it.trim())
        }
    }

    /**
     * Only the first report for a service id creates and announces an account; later reports for
     * an existing id are ignored, including their state. SM_ACCOUNT_CREATED is sent before
     * OnStateUpdate, so listeners learn of the account before its state changes.
     */
    fun OnJNIEventSMAccountCreate(
        _serviceId: String,
        _rdAccountType: eRDAccountType,
        _rdAccountState: eRDAccountState) {
        val isFirstInvocation = (smAccounts[_serviceId] == null)
        if (isFirstInvocation) {
            val account = eSMAccount(emailAddress, _serviceId, _rdAccountType)
            smAccounts[_serviceId] = account
            eEventRouter.SendEvent(eEventType.SM_ACCOUNT_CREATED, account)
            account.OnStateUpdate(_rdAccountState, _rdAccountType)
        }
    }

    /**
     * Domains for a service id with no account yet are dropped.
     */
    fun OnJNIEventSMAccountServiceDomainAdd(
        _serviceId: String,
        _domainName: String,
        _domainDesc: String?,
        _isPreferred: Boolean) {
        val account = smAccounts[_serviceId] ?: return

        account.OnJNIEventServiceDomainAdd(_domainName, _domainDesc, _isPreferred)
    }

    /**
     * Countries for an unknown service name are dropped.
     */
    fun OnJNIEventSMAccountSupportedCountryAdd(
        _serviceName: String,
        _callingCode: String,
        _countryCode: String) {
        val account = smAccounts[_serviceName] ?: return

        account.OnSupportedCountryAdd(_callingCode, _countryCode)
    }


    /**
     * One callback serves both transports, and _isIMAP chooses which state pair is overwritten and
     * which event type is sent.
     */
    fun OnJNIEventConnectionStateUpdate(
        _state: eEmailAccountConnectionState,
        _failReason: eEmailAccountConnectionFailReason,
        _isIMAP: Boolean)
    {
        eLog.DEBUG(TAG, "[OnJNIEventConnectionStateUpdate] state/$_state, "
                + "_failReason/$_failReason, isImap/$_isIMAP")

        val eventType: eEventType

        if (_isIMAP)
        {
            imapState = _state
            imapFailReason = _failReason
            eventType = eEventType.EMAIL_ACCOUNT_IMAP_CONNECTION_STATE_UPDATE
        }
        else
        {
            smtpState = _state
            smtpFailReason = _failReason
            eventType = eEventType.EMAIL_ACCOUNT_SMTP_CONNECTION_STATE_UPDATE
        }

        eEventRouter.SendEvent(eventType, this)
    }

    /**
     * Both values are taken as given, so null clears a previously stored EWS address or domain
     * user name.
     */
    fun OnJNIEventEwsConfig(_ewsUrl: String?, _domainUserName: String?)
    {
        ewsServerAddress = _ewsUrl
        domainUserName = _domainUserName

        // Settings update signal is sent here, since its payload carries all the settings data
        eEventRouter.SendEvent(eEventType.EMAIL_ACCOUNT_SETTINGS_UPDATE, this)
    }

    fun EmailAddress(): String
    {
        return emailAddress
    }


    /**
     * Returns the map's live values view, so later additions, removals or a refresh clear are
     * visible through it.
     */
    fun SMAccounts(): MutableCollection<eSMAccount>
    {
        return smAccounts.values
    }

    fun Password(): String?
    {
        return password
    }

    fun IsValid(): Boolean
    {
        return isValid
    }


    fun AccountType(): eEmailAccountType
    {
        return accountType
    }


    fun ImapConfig(): eTransportConfigIMAP?
    {
        return imapConfig
    }

    fun SmtpConfig(): eTransportConfigSMTP?
    {
        return smtpConfig
    }

    fun IMAPConnectionState(): eEmailAccountConnectionState
    {
        return imapState
    }

    fun IMAPConnectionFailReason(): eEmailAccountConnectionFailReason
    {
        return imapFailReason
    }

    fun SMTPConnectionState(): eEmailAccountConnectionState
    {
        return smtpState
    }

    fun SMTPConnectionFailReason(): eEmailAccountConnectionFailReason
    {
        return smtpFailReason
    }

    fun Addressee(): MutableList<String>
    {
        return addressee
    }

    fun SettingsUpdateState(): eEmailAccountSettingsUpdateState
    {
        return settingsUpdateState
    }

    fun SettingsUpdateFailReason(): eEmailAccountSettingsUpdateFailReason
    {
        return settingsUpdateFailReason
    }

    fun DomainUserName(): String?
    {
        return domainUserName
    }

    fun EWSServerAddress(): String?
    {
        return ewsServerAddress
    }

    /**
     * Setter overload of IsValid; it sends no event.
     */
    fun IsValid(_valid: Boolean)
    {
        isValid = _valid
    }


    /**
     * Also called from OnJNIEventSettingsUpdate; on its own it sends no event.
     */
    fun Password(_password: String?)
    {
        password = _password
    }


    fun DomainUsername(_domainUserName: String?)
    {
        domainUserName = _domainUserName
    }

    /**
     * The config setters replace the stored object and send no event; OnJNIEventSettingsUpdate
     * sends the event after calling both.
     */
    fun ImapConfig(_imapConfig: eTransportConfigIMAP) {
        imapConfig = _imapConfig
    }

    fun SmtpConfig(_smtpConfig: eTransportConfigSMTP) {
        smtpConfig = _smtpConfig
    }

    companion object
    {
        private const val TAG = "eEmailAccount"
    }
}
