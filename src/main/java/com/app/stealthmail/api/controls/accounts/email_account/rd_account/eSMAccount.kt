/*
 * Keeps the client-side view of one mail account, identified by address and service id, and serves
 * as both a UI event payload and an operation owner. Native-side callbacks named On... update its
 * state, mode, lock, version hint, countries and domains. Most of them publish this same object
 * through eEventRouter, so the UI reads the new values through the getters. Unlock requests go out
 * through eCore.EventSend, and their outcomes are not returned by those calls. Password-change and
 * settings operations start here, are kept in maps keyed by a generated id, and are looked up
 * later by that id.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account

import com.app.stealthmail.BuildConfig
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountExtraLockUnlockByPasswordResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountPasswordChangeState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountServiceMode
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountServiceModeReadOnlyReason
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountType
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountPasswordChangeAuthChangeStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountPasswordChangeAuthSetResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eOperationSMAccountPasswordChange
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations.eOperationSMAccountSettings
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.types.eSMAccountServiceDomain
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.types.eSupportedCountry
import com.app.stealthmail.api.eIdGenerator
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.enums.eAntiBruteForceResult
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.eJNIEventUserInteraction
import com.app.stealthmail.events.jni.rd_accounts.eJNIEventRDAccountUnlockByBIOProtection
import com.app.stealthmail.events.jni.rd_accounts.eJNIEventRDAccountUnlockByPassword
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import java.util.Locale

/**
 * accountType starts as RESOLVING and accountState as LOGGED_OUT unless the caller passes other
 * values; afterwards both change only through OnStateUpdate.
 */
class eSMAccount(
    val emailAddress: String,
    val serviceId: String,
    private var accountType: eRDAccountType = eRDAccountType.RESOLVING,
    private var accountState: eRDAccountState = eRDAccountState.LOGGED_OUT
) : ePayload,
    eOperationOwner
{
    companion object {
        private const val TAG = "eSMAccount"
        /**
         * The recommended and build versions are compared only when both split into exactly this
         * many dot-separated parts.
         */
        private const val VERSION_CHUNK_COUNT = 4
    }

    // Extra lock flag, set only by OnExtraLockUpdate.
    private var isLocked = false
    var isUpdateRecommended = false
        private set
    var versionRecommended: String? = null
        private set

    // Mode stays READ_WRITE and the reason stays UNKNOWN until the first OnModeUpdate.
    private var accountMode = eRDAccountServiceMode.READ_WRITE
    private var readOnlyReason = eRDAccountServiceModeReadOnlyReason.UNKNOWN
    // Reads SUCCESS until an unlock-by-password result has arrived.
    private var lockUnlockByPasswordResult = eRDAccountExtraLockUnlockByPasswordResult.SUCCESS

    private val supportedCountries: MutableList<eSupportedCountry> = mutableListOf()

    // Operations are stored only after Start() returns true; password-change entries are removed
    // when their operation completes or fails.
    private val passwordChangeOperations: HashMap<Int, eOperationSMAccountPasswordChange> = HashMap()
    private val settingsOperations: HashMap<Int, eOperationSMAccountSettings> = HashMap()
    private val serviceDomains: MutableList<eSMAccountServiceDomain> = mutableListOf()


    //
    //  eOperationOwner stuff
    //

    override fun OnOperationComplete(_operation: eOperation) {
        when (_operation) {
            is eOperationSMAccountPasswordChange -> {
                passwordChangeOperations.remove(_operation.id)
            }
        }
    }

    override fun OnOperationFail(_operation: eOperation) {
        when (_operation) {
            is eOperationSMAccountPasswordChange -> {
                passwordChangeOperations.remove(_operation.id)
            }
        }
    }


    fun OnAppVersionCheck(
        _versionRecommended: String?
    ) {
        // Skips work when no version is given or the same string was already handled. Because
        // versionRecommended is stored even when the format is unusable, a malformed string is not
        // parsed again on repeat calls and leaves isUpdateRecommended as it was.
        if (_versionRecommended != null && versionRecommended != _versionRecommended) {
            val vSrv: List<String> = _versionRecommended.split('.')
            val vBld: List<String> = BuildConfig.VERSION_NAME.split('.')

            if (vSrv.count() == VERSION_CHUNK_COUNT && vBld.count() == VERSION_CHUNK_COUNT) {
                isUpdateRecommended = false
                // The first differing chunk decides which version is newer
                for (i in 0 until VERSION_CHUNK_COUNT) {
                    // A non-numeric chunk ends the comparison, and no update is recommended.
                    val srv = vSrv[i].toIntOrNull() ?: break
                    val bld = vBld[i].toIntOrNull() ?: break
                    if (srv != bld) {
                        isUpdateRecommended = srv > bld
                        break
                    }
                }
            }
            versionRecommended = _versionRecommended
        }
    }

    fun OnStateUpdate(
        _accountState: eRDAccountState,
        _accountType: eRDAccountType
    ) {
        // Logs the old values, because the fields are not yet assigned at this point.
        eLog.DEBUG(TAG, "[OnStateUpdate] accountState/$accountState, accountType/$accountType")

        // Each event fires only on an actual change, with the state event before the type event,
        // so a call with both values unchanged sends nothing.
        if (accountState != _accountState) {
            accountState = _accountState
            eEventRouter.SendEvent(
                eEventType.SM_ACCOUNT_STATE_UPDATE,
                this
            )
        }

        if (accountType != _accountType) {
            accountType = _accountType
            eEventRouter.SendEvent(
                eEventType.SM_ACCOUNT_TYPE_UPDATE,
                this
            )
        }

        eLog.DEBUG(TAG, "[OnStateUpdate] new accountState/$accountState, accountType/$accountType")
    }

    fun OnPasswordObsolete() {
        // Keeps the current type, so at most the state event is sent, and none if the account is
        // already LOGGED_OUT.
        OnStateUpdate(eRDAccountState.LOGGED_OUT, accountType)
    }

    fun OnModeUpdate(
        _mode: eRDAccountServiceMode,
        _readOnlyReason: eRDAccountServiceModeReadOnlyReason
    ) {
        // Unlike OnStateUpdate, this sends the mode event on every call, even when mode and reason
        // are unchanged.
        accountMode = _mode
        readOnlyReason = _readOnlyReason
        eEventRouter.SendEvent(
            eEventType.SM_ACCOUNT_MODE_UPDATE,
            this
        )
        eLog.DEBUG(TAG, "[OnStateUpdate] accountMode/$accountMode, readOnlyReason/$readOnlyReason")
    }

    fun OnExtraLockUpdate(_isLocked: Boolean) {
        eLog.DEBUG(TAG, "[OnExtraLockUpdate] _isLocked/$_isLocked")
        isLocked = _isLocked
        eEventRouter.SendEvent(
            eEventType.SM_ACCOUNT_LOCK_CHANGED,
            this
        )
    }

    fun AccountMode(): eRDAccountServiceMode {
        return accountMode
    }

    fun IsReadOnly(): Boolean {
        return accountMode == eRDAccountServiceMode.READ_ONLY
    }


    fun IsLocked(): Boolean {
        return isLocked
    }

    fun UnlockByBIO(): Boolean {
        // A failed user-interaction event is only logged; the unlock request is still sent.
        if (!eCore.EventSend(eJNIEventUserInteraction())) {
            eLog.ERROR(TAG, "[UnlockByBIOProtection] user interaction failed")
        }
        if (!eCore.EventSend(eJNIEventRDAccountUnlockByBIOProtection(emailAddress, serviceId))) {
            eLog.ERROR(TAG, "[UnlockByBIOProtection] failed")
            // The return value reports only whether eCore accepted the request, not whether the
            // account ended up unlocked.
            return false
        }
        return true
    }

    fun UnlockByPassword(_password: String) {
        if (!eCore.EventSend(eJNIEventUserInteraction())) {
            eLog.ERROR(TAG, "[UnlockByBIOProtection] user interaction failed")
        }
        // Unlike UnlockByBIO, a failure here is only logged and is not reported to the caller.
        if (!eCore.EventSend(
                eJNIEventRDAccountUnlockByPassword(
                    emailAddress,
                    serviceId,
                    _password
                )
            )) {
            eLog.ERROR(TAG, "[UnlockByPassword] failed")
        }
    }

    fun OnExtraLockUnlockByPasswordResult(
        _result: eRDAccountExtraLockUnlockByPasswordResult
    ) {
        // The result is stored before publishing, so handlers that read LockUnlockByPasswordResult
        // in response see the new value.
        lockUnlockByPasswordResult = _result
        eEventRouter.SendEvent(
            eEventType.RD_ACCOUNT_EXTRA_LOCK_UNLOCK_BY_PASSWORD_RESULT,
            this
        )
    }

    fun LockUnlockByPasswordResult(): eRDAccountExtraLockUnlockByPasswordResult
    {
        return lockUnlockByPasswordResult
    }

    //
    //  Operations
    //

    fun PasswordChangeStart(): Int {
        // The id comes from eIdGenerator. Callers later pass it to PasswordChangeOperationFind,
        // and OnPasswordChangeStateUpdate matches incoming updates against it.
        val operation = eOperationSMAccountPasswordChange(
            this,
            emailAddress,
            serviceId,
            eIdGenerator.Generate()
        )
        eLog.DEBUG(TAG, "[StealthMailAccountAuthorize] operationId/${operation.id}")
        if (operation.Start()) {
            passwordChangeOperations[operation.id] = operation
            return operation.id
        }
        // -1 signals that Start() failed, and the operation is not kept.
        return -1
    }

    fun OnPasswordChangeStateUpdate(
        _operationId: Int,
        _state: eRDAccountPasswordChangeState,
        _statePrev: eRDAccountPasswordChangeState,
        _changeResult: eSMAccountPasswordChangeAuthChangeStartResult,
        _setResult: eSMAccountPasswordChangeAuthSetResult,
        _antiBruteForceResult: eAntiBruteForceResult,
        _nextTryAvailableDT: Long
    ) {
        // Updates for ids not in the map are ignored, including those for operations that have
        // already completed or failed.
        val operation = passwordChangeOperations[_operationId]
        if (operation != null) {
            operation.OnStateUpdate(
                _state,
                _statePrev,
                _changeResult,
                _setResult,
                _antiBruteForceResult,
                _nextTryAvailableDT
            )
        }
    }

    fun OperationSettingsStart(): Int {
        val operation = eOperationSMAccountSettings(
            this,
            emailAddress,
            serviceId,
            eIdGenerator.Generate()
        )
        eLog.DEBUG(TAG, "[SettingsStart] operationId/${operation.id}")
        if (operation.Start()) {
            settingsOperations[operation.id] = operation
            return operation.id
        }
        // -1 signals that Start() failed, and the operation is not kept.
        return -1
    }

    fun PasswordChangeOperationFind(_id: Int): eOperationSMAccountPasswordChange? {
        return passwordChangeOperations[_id]
    }

    fun OperationSettingsFind(_id: Int): eOperationSMAccountSettings? {
        return settingsOperations[_id]
    }

    fun AccountType(): eRDAccountType {
        return accountType
    }

    fun AccountState(): eRDAccountState {
        return accountState
    }

    fun IsAuthorizing(): Boolean {
        return accountState == eRDAccountState.AUTHORIZING
    }

    fun IsAuthorized(): Boolean {
        return accountState == eRDAccountState.AUTHORIZED
    }

    fun IsReconnecting(): Boolean {
        return accountState == eRDAccountState.RECONNECTING
    }

    fun IsLoggedOut(): Boolean {
        return accountState == eRDAccountState.LOGGED_OUT
    }


    fun SupportedCountries() : List<eSupportedCountry> {
        // Returns the backing list itself, so a caller holding it sees later additions.
        return supportedCountries
    }

    fun OnSupportedCountryAdd(
        _callingCode: String,
        _countryCode: String
    ) {
        // The country code is matched against the available locales ignoring case, and the country
        // is skipped when nothing matches. For example, "fr" matches a locale whose country is
        // "FR".
        val locale = Locale.getAvailableLocales().firstOrNull { it.country.equals(_countryCode, ignoreCase = true) } ?: return
        // The duplicate check compares the code exactly as given. Nothing is added when the
        // localization control has no current locale, because the display name is rendered in that
        // locale.
        if (!supportedCountries.any { it.countryCode == _countryCode }) {
            eCore.Get().LczControl().GetLocale()?.let {
                supportedCountries.add(
                    eSupportedCountry(
                        _countryCode,
                        _callingCode,
                        locale.getDisplayCountry(it)
                    )
                )
            }
        }
    }

    // Returns the backing list itself, so later additions show through it.
    fun ServiceDomains(): List<eSMAccountServiceDomain> {
        return serviceDomains
    }

    fun OnJNIEventServiceDomainAdd(
        _domainName: String,
        _domainDesc: String?,
        _isPreferred: Boolean
    ) {
        // Appends without checking for an existing domain of the same name, so repeated calls add
        // repeated entries.
        serviceDomains.add(eSMAccountServiceDomain(_domainName, _domainDesc, _isPreferred))
    }
}
