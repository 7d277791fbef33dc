/*
 * Extends the base fragment for view models that expose email address and SM account data. It
 * observes five values on the view lifecycle. Four of the update handlers copy the new value into
 * a protected field and then call an empty open hook, so a subclass can read the fields inside its
 * hook. The account object itself is not stored: it reaches the subclass only through
 * OnSMAccountUpdated, and only when it is non-null.
 */
package com.app.stealthmail.ui.fragments.generic

import android.os.Bundle
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountServiceMode
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountType
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.fragments.generic.view_models.eViewModelFragmentWithSMAccount

open class eFragmentWithSMAccount<viewModelFragmentWithSMAccountType : eViewModelFragmentWithSMAccount>(
    _viewModelClazz: Class<viewModelFragmentWithSMAccountType>,
    _layoutResourceId : Int = 0
) : eFragment<viewModelFragmentWithSMAccountType>(_viewModelClazz,_layoutResourceId) {
    companion object {
        // ---------------------------------------------------------------------
        // Constants
        private const val TAG = "eFragmentWithSMAccount"
    }
    // -------------------------------------------------------------------------
    // Variables
    protected var emailAddress : String? = null
    protected var smAccountServiceName : String? = null
    /**
     * These defaults hold until the view model first delivers a value: no address or service name,
     * type RESOLVING and mode UNKNOWN.
     */
    protected var smAccountType : eRDAccountType = eRDAccountType.RESOLVING
    protected var smAccountMode : eRDAccountServiceMode = eRDAccountServiceMode.UNKNOWN

    /**
     * Only logs and defers to super, so none of the protected fields are written to the bundle.
     */
    override fun onSaveInstanceState(_bundle: Bundle) {
        eLog.DEBUG(TAG,"[onSaveInstanceState]")
        super.onSaveInstanceState(_bundle)
    }

    // -------------------------------------------------------------------------
    // Helpers
    override fun ConfigureViewModelObservers(){
        // Calls super first so that the localisation observer from the base class is still
        // registered.
        super.ConfigureViewModelObservers()

        val viewModel = ViewModel()
        // Each observer is scoped to viewLifecycleOwner, so updates stop arriving after
        // onDestroyView.
        viewModel.ObserveEmailAddress(viewLifecycleOwner) { OnEmailAddressUpdate(it) }
        viewModel.ObserveSMAccount(viewLifecycleOwner) { OnSMAccountUpdate(it) }
        viewModel.ObserveSMAccountServiceName(viewLifecycleOwner) { OnSMAccountServiceNameUpdate(it) }
        viewModel.ObserveSMAccountType(viewLifecycleOwner) { OnSMAccountTypeUpdate(it) }
        viewModel.ObserveSMAccountMode(viewLifecycleOwner) { OnSMAccountModeUpdate(it) }
    }

    // -------------------------------------------------------------------------
    // Event Update
    private fun OnEmailAddressUpdate(_emailAddress: String?){
        // The field is assigned before the hook runs, so the hook sees the new value.
        emailAddress = _emailAddress
        OnEmailAddressUpdated()
    }
    private fun OnSMAccountUpdate(_smAccount: eSMAccount?){
        eLog.DEBUG(TAG,"[OnSMAccountUpdate] smAcc/${_smAccount?.serviceId}")
        // A null account is logged but never passed to the subclass hook.
        _smAccount?.let { OnSMAccountUpdated(it) }
    }
    private fun OnSMAccountServiceNameUpdate(_serviceName: String?){
        smAccountServiceName = _serviceName
        OnSMAccountServiceNameUpdated()
    }
    private fun OnSMAccountTypeUpdate(_smAccountType: eRDAccountType){
        smAccountType = _smAccountType
        OnSMAccountTypeUpdated()
    }
    private fun OnSMAccountModeUpdate(_smAccountMode: eRDAccountServiceMode){
        smAccountMode = _smAccountMode
        OnSMAccountModeUpdated()
    }

    /**
     * These hooks are empty by default, and subclasses override only the ones they need.
     */
    protected open fun OnEmailAddressUpdated(){}
    protected open fun OnSMAccountUpdated(_smAccount: eSMAccount){}
    protected open fun OnSMAccountServiceNameUpdated(){}
    protected open fun OnSMAccountTypeUpdated(){}
    protected open fun OnSMAccountModeUpdated(){}
}
