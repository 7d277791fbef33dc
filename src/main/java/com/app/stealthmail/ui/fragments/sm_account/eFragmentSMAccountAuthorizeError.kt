/*
 * Shows the failed authorization: the email address, the account, the error text, and a button
 * that asks the view model to restart. ConfigureViewControls binds the views and wires the button.
 * A click disables the button and calls Restart. Only a later non-null error from the observed
 * view model enables the button again and replaces the warning text. The email address and account
 * are pushed in by base class callbacks. The title labels are looked up from the root view on each
 * localization update rather than kept as fields.
 */
package com.app.stealthmail.ui.fragments.sm_account

import android.view.View
import android.widget.TextView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.sm_account.eSMAccountView
import com.app.stealthmail.ui.fragments.generic.eFragmentWithSMAccount
import com.app.stealthmail.ui.fragments.sm_account.view_models.eViewModelFragmentSMAccountAuthorizeError

class
  eFragmentSMAccountAuthorizeError
:
  eFragmentWithSMAccount<eViewModelFragmentSMAccountAuthorizeError>
(
  eViewModelFragmentSMAccountAuthorizeError::class.java
,
  R.layout.fragment_sm_account_authorize_error
)
{
  /*
  ** eFragmentSMAccountAuthorizeError - Data
  */
  private     var       warningView                           : TextView?             = null
  private     var       emailAddressView                      : TextView?             = null
  private     var       smAccountView                         : eSMAccountView?       = null
  private     var       proceedButton                         : eButton?              = null

  /*
  ** eFragmentSMAccountAuthorizeError - Configuration
  */
  override fun ConfigureViewControls(
    _rootView   : View
  )
  {
    super.ConfigureViewControls(_rootView)
    warningView             = _rootView.findViewById(R.id.fragment_sm_account_authorize_error_warning)
    emailAddressView        = _rootView.findViewById(R.id.fragment_sm_account_authorize_error_email_address)
    smAccountView           = _rootView.findViewById(R.id.fragment_sm_account_authorize_error_sm_account)
    proceedButton           = _rootView.findViewById(R.id.fragment_sm_account_authorize_error_proceed)
    proceedButton?.setOnClickListener(
      {
        // Disabling the clicked view first blocks repeat taps from issuing another Restart while
        // one is pending.
        view ->
        view.isEnabled = false
        this.ViewModel().Restart()
      }
    )
  }

  override fun ConfigureViewModelObservers()
  {
    super.ConfigureViewModelObservers()
    // The observer is tied to the view lifecycle, so it stops once the view is destroyed.
    this.ViewModel().ObserveError(this.viewLifecycleOwner,
      {
        this.OnErrorUpdate(_error = it)
      }
    )
  }

  /*
  ** eFragmentSMAccountAuthorizeError - Events
  */
  override fun OnEmailAddressUpdated()
  {
    super.OnEmailAddressUpdated()
    emailAddressView?.setText(this.emailAddress)
  }

  override fun OnSMAccountUpdated(
    _smAccount  : eSMAccount
  )
  {
    super.OnSMAccountUpdated(_smAccount)
    smAccountView?.apply()
    {
      // The row's right arrow is turned off before the account data is applied.
      this.ArrowRightEnabled(false)
      this.SMAccountUpdate(_smAccount)
    }
  }

  private fun OnErrorUpdate(
    _error      : String?
  )
  {
    eLog.DEBUG(TAG, "[OnErrorUpdate] _error/${_error}")
    // A null error is ignored: the button keeps its state and the warning keeps its last text.
    if (_error != null)
    {
      proceedButton?.isEnabled = true
      warningView?.setText(_error)
    }
  }

  /*
  ** eFragmentSMAccountAuthorizeError - Localization
  */
  override fun OnLczUpdate()
  {
    super.OnLczUpdate()
    // view is null before the layout exists or after it is destroyed, and then the titles are
    // skipped. The titles are looked up fresh on each update because they are not cached.
    view?.apply()
    {
      this.findViewById<TextView>(R.id.fragment_sm_account_authorize_error_email_address_title)?.text = eLczTokens.General.EMAIL_ADDRESS.Get()
      this.findViewById<TextView>(R.id.fragment_sm_account_authorize_error_service_name_title)?.text = eLczTokens.RDAccount.RD_ACCOUNT_CREATE_COMPANY_DOMAIN.Get()
    }
    // The button is always labelled restart here, matching its click action.
    proceedButton?.text = eLczTokens.General.RESTART.Get()
  }

  companion object
  {
    private val TAG = "eFragmentSMAccountAuthorizeError"
  }
}
