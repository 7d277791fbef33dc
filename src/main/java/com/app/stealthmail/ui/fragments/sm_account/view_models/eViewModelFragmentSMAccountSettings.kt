/*
 * Backs the SM account settings screen. It maps account state updates onto its own eState for the
 * view. SMAccountAuthorize forwards an authorize request to the settings operation whose id came
 * in the fragment arguments.
 */
package com.app.stealthmail.ui.fragments.sm_account.view_models

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountState
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.fragments.generic.view_models.eViewModelFragmentWithSMAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentSMAccountSettings : eViewModelFragmentWithSMAccount() {
    enum class eState {
        OPEN,
        AUTHORIZED,
        RECONNECTING,
        LOGGED_OUT,
    }

    companion object {
        private const val TAG = "eViewModelFragmentSMAccountSettings"
    }

    /**
     * Remains -1 when the arguments lack "operation_id"; OperationSettingsFind is then called with
     * -1.
     */
    private var operationId : Int = -1
    private val stateLiveData = eMutableLiveData<eState>(eState.OPEN)

    //<editor-fold desc="public">
    fun ObserveState(_owner : LifecycleOwner, _observer : Observer<eState>) {
        stateLiveData.observe(_owner, _observer)
    }
    //</editor-fold>

    //<editor-fold desc="eViewModelFragmentWithSMAccount inherited">
    override fun Arguments(_args : Bundle?) {
        super.Arguments(_args)
        if (_args != null) {
            operationId = _args.getInt("operation_id", -1)
        }
    }

    override fun OnSMAccountStateUpdate(_state: eRDAccountState) {
        super.OnSMAccountStateUpdate(_state)
        eLog.DEBUG(TAG, "[OnSMAccountStateUpdate] _state/${_state}")
        // Other account states keep the last value, which starts as OPEN.
        when(_state) {
            eRDAccountState.LOGGED_OUT -> stateLiveData.value = eState.LOGGED_OUT
            eRDAccountState.AUTHORIZED -> stateLiveData.value = eState.AUTHORIZED
            eRDAccountState.RECONNECTING -> stateLiveData.value = eState.RECONNECTING
            else -> {}
        }
    }
    //</editor-fold>

    fun SMAccountAuthorize() {
        // Returns before touching eCore.Get() when the core is not initialized.
        if (!eCore.IsInitialized()) {
            return
        }
        // If the account, the SM account or the settings operation is missing, the chain returns
        // and nothing is authorized or reported.
        eCore.Get().AccountsControl().EmailAccountFind(EmailAddress())?.also { _account ->
            val _rdAccount = _account.SMAccountFind(ServiceName()) ?: return@also
            val _settingsOperation = _rdAccount.OperationSettingsFind(operationId) ?: return@also
            _settingsOperation.SMAccountAuthorize()
        }
    }
}
