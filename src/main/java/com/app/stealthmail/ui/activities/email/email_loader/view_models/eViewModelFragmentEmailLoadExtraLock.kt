/*
 * Backs the screen that asks the user to unlock an extra-locked account before an email opens. It
 * sends password or biometric unlock requests to the account found through the base class's email
 * address and service name. Results come back as the two events passed to the base constructor: a
 * password result can set an error text, and a lock change updates uiAvailableLiveData. Both
 * handlers ignore events for any account that IsCurrentSMAccount rejects.
 */
package com.app.stealthmail.ui.activities.email.email_loader.view_models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountExtraLockUnlockByPasswordResult
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.fragments.generic.view_models.eViewModelFragmentWithSMAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentEmailLoadExtraLock : eViewModelFragmentWithSMAccount(
    eEventType.SM_ACCOUNT_LOCK_CHANGED,
    eEventType.RD_ACCOUNT_EXTRA_LOCK_UNLOCK_BY_PASSWORD_RESULT
) {

    companion object {

        private const val TAG = "eViewModelFragmentEmailLoadExtraLock"

    }

///////////////////////////////////////////////////////////////////////////////////////////////////
// DATA

    private val uiAvailableLiveData = eMutableLiveData(true)
    fun ObserveUiAvailable(_owner : LifecycleOwner, _observer : Observer<Boolean>) {

        uiAvailableLiveData.observe(_owner, _observer)
    }

    /**
     * Written only on an empty password or on FAIL_INVALID_PASSWORD; any other result leaves the
     * previous text as it is.
     */
    private val passwordNotValidLiveData = eMutableLiveData<String?>(null)
    fun ObservePasswordError(_owner: LifecycleOwner, _observer: Observer<String?>) {

        passwordNotValidLiveData.observe(_owner, _observer)
    }


///////////////////////////////////////////////////////////////////////////////////////////////////
// PUBLIC

    fun UnlockByPassword(_password : String) {

        eLog.DEBUG(TAG, "[UnlockByPassword]")

        // An empty password is rejected locally with a localized error and never reaches the
        // account.
        if (_password.isEmpty()) {

            passwordNotValidLiveData.value = eLczTokens.Error.WRONG_PASSWORD_EMPTY.Get()

        } else {

            // When the core is not initialized or no matching email or SM account exists, the call
            // does nothing and no error is shown; otherwise the outcome arrives later through
            // RD_ACCOUNT_EXTRA_LOCK_UNLOCK_BY_PASSWORD_RESULT.
            if (eCore.IsInitialized()) {

                val eEmailAccount = eCore.Get().AccountsControl().EmailAccountFind(EmailAddress())

                eEmailAccount?.SMAccountFind(ServiceName())?.UnlockByPassword(_password)

            }

        }

    }

    /**
     * No biometric result event is registered in this class, so the screen learns of a successful
     * unlock only through SM_ACCOUNT_LOCK_CHANGED.
     */
    fun UnlockByBIO() {

        if (eCore.IsInitialized()) {

            val eEmailAccount = eCore.Get().AccountsControl().EmailAccountFind(EmailAddress())

            eEmailAccount?.SMAccountFind(ServiceName())?.UnlockByBIO()

        }

    }

///////////////////////////////////////////////////////////////////////////////////////////////////
// EVENTS HANDLE

    override fun OnEvent(_event: eEventType, _payload: ePayload?) {

        when (_event) {

            // For both handled events the payload must be a non-null eSMAccount; a null payload
            // throws at the !!.
            eEventType.RD_ACCOUNT_EXTRA_LOCK_UNLOCK_BY_PASSWORD_RESULT -> {

                OnEventSMAccountExtraLockUnlockResult(_payload!!.Cast<eSMAccount>())

            }

            eEventType.SM_ACCOUNT_LOCK_CHANGED -> {

                OnEventSMAccountLockUpdate(_payload!!.Cast<eSMAccount>())

            }

            else -> { super.OnEvent(_event, _payload) }

        }

    }

///////////////////////////////////////////////////////////////////////////////////////////////////
// EVENTS HANDLE - PRIVATE

    private fun OnEventSMAccountExtraLockUnlockResult(_smAccount : eSMAccount) {

        if (IsCurrentSMAccount(_smAccount)) {

            when (_smAccount.LockUnlockByPasswordResult()) {

                eRDAccountExtraLockUnlockByPasswordResult.FAIL_INVALID_PASSWORD -> {

                    passwordNotValidLiveData.value = eLczTokens.Error.WRONG_PASSWORD.Get()

                }

                else -> { }

            }

        }

    }

    private fun OnEventSMAccountLockUpdate(_smAccount: eSMAccount) {

        if (IsCurrentSMAccount(_smAccount)) {

            eLog.DEBUG(TAG, "[OnEventSMAccountLockUpdate] _isLocked/${_smAccount.IsLocked()}")

            uiAvailableLiveData.value = _smAccount.IsLocked()

        }

    }

///////////////////////////////////////////////////////////////////////////////////////////////////
// FRAGMENT USAGE

    fun IsBioEnrolled() = eCore.Get().SettingsCtrl().IsBioEnrolled()

    /**
     * Unlike the unlock methods, these two read settings without checking eCore.IsInitialized(),
     * so they expect the core to be up.
     */
    fun CouldUseBioForRDAccountAuth() = eCore.Get().SettingsCtrl().UseBio()

}
