/*
 * A view model for fragments that show one service account, identified by an email address and a
 * service id. It reads that pair from the fragment arguments or from the public setters. Init then
 * publishes the pair as live data and looks the account up under the matching email account,
 * filling the account, type and mode live data. Init reads the stored pair, so the pair must be
 * set before Init runs for the lookup to succeed. Afterwards, mode and state events apply only
 * when they concern the same address and service id.
 */
package com.app.stealthmail.ui.fragments.generic.view_models

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountServiceMode
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountType
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment

open class eViewModelFragmentWithSMAccount : eViewModelFragment
{
    //region Constants
    companion object {
        private const val TAG = "eViewModelFragmentWithSMAccount";
    }
    //endregion

    //region Properties
    private var emailAddress: String? = null;
    // Compared with eSMAccount.serviceId in IsCurrentSMAccount, although it is filled from an
    // argument key that says service_name.
    private var smAccountServiceId: String? = null;

    private val emailAddressLiveData: eMutableLiveData<String?> = eMutableLiveData(null);
    private val smAccountServiceNameLiveData: eMutableLiveData<String?> = eMutableLiveData(null);
    // Type starts as RESOLVING and mode as UNKNOWN, and both keep those values if Init finds no
    // matching account.
    private val smAccountTypeLiveData: eMutableLiveData<eRDAccountType> = eMutableLiveData(eRDAccountType.RESOLVING);
    private val smAccountModeLiveData: eMutableLiveData<eRDAccountServiceMode> = eMutableLiveData(
        eRDAccountServiceMode.UNKNOWN);
    // Stays null until Init finds the account; mode events never replace this value.
    private val smAccountLiveData: eMutableLiveData<eSMAccount?> = eMutableLiveData(null);
    //endregion

    //region Live data
    fun ObserveEmailAddress(_owner: LifecycleOwner, _observer: Observer<String?>) =
        emailAddressLiveData.observe(_owner, _observer);

    fun ObserveSMAccount(_owner: LifecycleOwner, _observer: Observer<eSMAccount?>) =
        smAccountLiveData.observe(_owner, _observer);

    fun ObserveSMAccountServiceName(_owner: LifecycleOwner, _observer: Observer<String?>) =
        smAccountServiceNameLiveData.observe(_owner, _observer);

    fun ObserveSMAccountType(_owner: LifecycleOwner, _observer: Observer<eRDAccountType>) =
        smAccountTypeLiveData.observe(_owner, _observer);

    fun ObserveSMAccountMode(_owner: LifecycleOwner, _observer: Observer<eRDAccountServiceMode>) =
        smAccountModeLiveData.observe(_owner, _observer);
    //endregion

    //region Constructor
    constructor() : super(eEventType.SM_ACCOUNT_MODE_UPDATE,
        eEventType.SM_ACCOUNT_STATE_UPDATE);
    // The caller's events are passed through eEventRouter.Merge together with the two account
    // events, so the account handlers in OnEvent stay subscribed for subclasses too.
    constructor(vararg _events: eEventType) : super(
        *eEventRouter.Merge(_events, eEventType.SM_ACCOUNT_MODE_UPDATE,
            eEventType.SM_ACCOUNT_STATE_UPDATE));
    //endregion

    //region Protected methods
    override fun Arguments(_args: Bundle?) {
        super.Arguments(_args);

        eLog.DEBUG(TAG, ("[Arguments]"));

        // Restoring
        if(null != _args) {
            // A key missing from the bundle leaves the field null, which Init then logs as an
            // error.
            emailAddress = _args.getString("email_address");
            smAccountServiceId = _args.getString("sm_account.service_name");

            eLog.DEBUG(TAG, "[Arguments] emailAddress/$emailAddress, " +
                    "smAccountServiceName/$smAccountServiceId");
        }
    }

    override fun Init(){
        eLog.DEBUG(TAG, ("[Init] emailAddress/$emailAddress, " +
                "smAccountServiceName/$smAccountServiceId"));
        super.Init();

        // Checking
        if(null == emailAddress || null == smAccountServiceId)
            // Missing values are only logged: Init goes on, publishes the nulls and still runs the
            // lookup with them.
            eLog.ERROR(TAG, ("[Init] emailAddress/$emailAddress, " +
                    "smAccountServiceName/$smAccountServiceId"));

        // Filling
        emailAddressLiveData.setValue(emailAddress);
        smAccountServiceNameLiveData.setValue(smAccountServiceId);

        // Finding
        val emailAcc: eEmailAccount? = eCore.Get().AccountsControl().EmailAccountFind(emailAddress);
        // The three account values are set only when both the email account and its service
        // account are found; otherwise they keep their earlier values.
        if(null != emailAcc) {
            val smAcc: eSMAccount? = emailAcc.SMAccountFind(smAccountServiceId);
            if(null != smAcc) {
                smAccountLiveData.setValue(smAcc);
                smAccountTypeLiveData.setValue(smAcc.AccountType());
                smAccountModeLiveData.setValue(smAcc.AccountMode());
            }
        }
    }

    override fun OnEvent(_event: eEventType, _payload: ePayload?){
        when (_event) {
            // Both account events require a non-null payload, because of the !!, and the payload
            // is cast to the account whose update it reports.
            eEventType.SM_ACCOUNT_STATE_UPDATE -> OmEventSMAccountStateUpdate(
                _payload!!.Cast()
            );
            eEventType.SM_ACCOUNT_MODE_UPDATE -> OnEventSMAccountServiceModeUpdate(
                _payload!!.Cast()
            );
            else -> super.OnEvent(_event, _payload);
        }
    }
    //endregion

    //region Private events processing methods
    private fun OmEventSMAccountStateUpdate(_smAccount: eSMAccount){
        // IsCurrentSMAccount needs both the email address and the service id to be equal, so an
        // update for another service under the same address is ignored.
        if(IsCurrentSMAccount(_smAccount))
            // State is not kept in live data; it only reaches subclasses through
            // OnSMAccountStateUpdate, which does nothing by default.
            OnSMAccountStateUpdate(_smAccount.AccountState());
    }

    private fun OnEventSMAccountServiceModeUpdate(_smAccount: eSMAccount){
        if(IsCurrentSMAccount(_smAccount))
            // Only the mode is refreshed; the account type and the account live data keep the
            // values they got in Init.
            smAccountModeLiveData.setValue(_smAccount.AccountMode());
    }
    //endregion

    //region Protected setters/getters
    protected fun IsCurrentSMAccount(_smAccount: eSMAccount): Boolean =
        emailAddress == _smAccount.emailAddress && smAccountServiceId == _smAccount.serviceId;

    // Changes the identity used for event matching at once, but does not repeat the account
    // lookup; only Init does that.
    fun EmailAddress(_emailAddress: String?){
        this.emailAddress = _emailAddress;
        emailAddressLiveData.setValue(_emailAddress);
    }

    fun ServiceName(_serviceId: String?) {
        this.smAccountServiceId = _serviceId;
        smAccountServiceNameLiveData.setValue(_serviceId);
    }

    protected fun EmailAddress(): String? = emailAddress;

    protected fun ServiceName(): String? = smAccountServiceId;
    //endregion

    //region Additional methods
    protected open fun OnSMAccountStateUpdate(_state: eRDAccountState){}
    //endregion
}
