/*
 * Drives a lock screen for one service account, found by email address and service name. Init must
 * return true before the unlock and query methods are used, because they read the lateinit
 * account. Fingerprint and password attempts are handed to that account. Their outcomes come back
 * as events whose payload is compared by identity with it before the observable state changes.
 * Fingerprint failures set the state directly and also report user interaction to the lobby
 * control.
 */
package com.app.stealthmail.ui.view_models

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountExtraLockUnlockByPasswordResult
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivity

class eViewModelLock : eViewModelActivity(
    eEventType.SM_ACCOUNT_STATE_UPDATE,
    eEventType.SM_ACCOUNT_LOCK_CHANGED,
    eEventType.RD_ACCOUNT_EXTRA_LOCK_UNLOCK_BY_PASSWORD_RESULT,
) {
    private lateinit var rdAccount: eSMAccount
    private val stateLiveData = eMutableLiveData(eState.OPEN)

    fun ObserveState(
        _owner: LifecycleOwner,
        _observer: Observer<eState>,
    ) {
        this.stateLiveData.observe(
            _owner,
            _observer
        )
    }

    fun Init(
        _emailAccount: String,
        _serviceName: String,
    ): Boolean {
        eLog.DEBUG(
            TAG,
            "Init"
        )

        // A missing email account or a missing service both leave rdAccount unset. The check below
        // turns that into a false result.
        eCore.Get().AccountsControl().EmailAccountFind(_emailAccount)
            ?.also {
                val smAccount = it.SMAccountFind(_serviceName)

                if (smAccount != null)
                    this.rdAccount = smAccount
            }

        if (!this::rdAccount.isInitialized) {
            eLog.ERROR(
                TAG,
                "Can't find account(${_emailAccount}/${_serviceName})"
            )

            return false
        }

        return true
    }

    /**
     * Returns the account's own biometric unlock result. If Init has not succeeded, the lateinit
     * access throws.
     */
    fun FingerprintAuthorized(): Boolean {
        eLog.DEBUG(
            TAG,
            "FingerprintAuthorized"
        )

        return this.rdAccount.UnlockByBIO()
    }

    /**
     * No result is returned here. This view model learns the outcome only through the events
     * handled in OnEvent.
     */
    fun UnlockByPassword(_password: String) {
        eLog.DEBUG(
            TAG,
            "UnlockByPassword"
        )

        this.rdAccount.UnlockByPassword(_password)
    }

    @MainThread
    fun FingerprintTryFailed() {
        eLog.DEBUG(
            TAG,
            "FingerprintTryFailed"
        )

        State(eState.FINGERPRINT_ATTEMPT_FAIL)

        // Each fingerprint outcome also counts as user interaction for the lobby control.
        eCore.Get().LobbyControl().OnUserInteraction()
    }

    @MainThread
    fun FingerprintError() {
        eLog.DEBUG(
            TAG,
            "FingerprintError"
        )

        State(eState.FINGERPRINT_ERROR)

        eCore.Get().LobbyControl().OnUserInteraction()
    }

    override fun OnEvent(
        _event: eEventType,
        _payload: ePayload?,
    ) {
        when (_event) {
            eEventType.SM_ACCOUNT_STATE_UPDATE -> OnRDAccountStateUpdate(_payload!!.Cast())
            eEventType.SM_ACCOUNT_LOCK_CHANGED -> OnRDAccountLocked(_payload!!.Cast())
            eEventType.RD_ACCOUNT_EXTRA_LOCK_UNLOCK_BY_PASSWORD_RESULT -> OnRDAccountUnlockByPasswordResult(_payload!!.Cast())
            else -> super.OnEvent(
                _event,
                _payload
            )
        }

        super.OnEvent(
            _event,
            _payload
        )
    }

    @MainThread
    private fun OnRDAccountStateUpdate(_rdAccount: eSMAccount) {
        // Only a loss of authorization is published. An authorized account leaves the state as it
        // is.
        if (IsCurrent(_rdAccount)) {
            if (!_rdAccount.IsAuthorized())
                State(eState.RD_NOT_AUTHORIZED)
        }
    }

    @MainThread
    private fun OnRDAccountLocked(_rdAccount: eSMAccount) {
        if (IsCurrent(_rdAccount))
            // The lock flag is read from the stored account, which IsCurrent has just shown to be
            // the same object as the payload.
            if (!this.rdAccount.IsLocked())
                State(eState.UNLOCKED)
    }

    @MainThread
    private fun OnRDAccountUnlockByPasswordResult(_rdAccount: eSMAccount) {
        if (IsCurrent(_rdAccount))
            // Any result other than SUCCESS is shown as an invalid password, not only one
            // particular failure.
            if (_rdAccount.LockUnlockByPasswordResult() != eRDAccountExtraLockUnlockByPasswordResult.SUCCESS)
                State(eState.ERROR_PASSWORD_INVALID)
    }

    @MainThread
    private fun State(_state: eState) {
        eLog.DEBUG(
            TAG,
            "[State] changed from ${this.stateLiveData.value.toString()} => ${_state}"
        )

        this.stateLiveData.value = _state
    }

    /**
     * Compares by reference, so an equal but distinct account object does not match. Before Init
     * succeeds, no account matches.
     */
    private fun IsCurrent(_rdAccount: eSMAccount): Boolean {
        if (this::rdAccount.isInitialized)
            if (this.rdAccount === _rdAccount)
                return true

        return false
    }

    fun IsBioEnrolled(): Boolean {
        return eCore.Get().SettingsCtrl().IsBioEnrolled()
    }

    fun CouldUseBioForRDAccountAuth(): Boolean {
        return eCore.Get().SettingsCtrl().UseBio()
    }

    fun IsInitialized(): Boolean {
        return this::rdAccount.isInitialized
    }

    fun EmailAddress(): String {
        return this.rdAccount.emailAddress
    }

    fun ServiceName(): String {
        return this.rdAccount.serviceId
    }

    private val TAG = "eViewModelLock"

    enum class eState {
        OPEN,
        FINGERPRINT_ATTEMPT_FAIL,
        FINGERPRINT_ERROR,
        ERROR_PASSWORD_INVALID,
        UNLOCKED,
        RD_NOT_AUTHORIZED
    }

}
