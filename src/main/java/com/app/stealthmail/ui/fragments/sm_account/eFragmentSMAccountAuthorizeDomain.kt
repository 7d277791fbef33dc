/*
 * Shows a form where the user enters a service name and passes it to the view model. It then shows
 * the view model's error, warning and restart signals on the form. ConfigureViewControls binds the
 * views and sets the idle state. A proceed click locks the form and sends the entered text to the
 * view model. Lifecycle-bound observers send error text to the input field, warning text to the
 * warning view and the restart flag to the button's label and icon. Any error update, or a
 * non-null warning, unlocks the form again.
 */
package com.app.stealthmail.ui.fragments.sm_account

import android.view.View
import android.widget.TextView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.edit_text.eTextInputLayout
import com.app.stealthmail.ui.fragments.generic.eFragmentWithSMAccount
import com.app.stealthmail.ui.fragments.sm_account.view_models.eViewModelFragmentSMAccountAuthorizeDomain

class
  eFragmentSMAccountAuthorizeDomain
:
  eFragmentWithSMAccount<eViewModelFragmentSMAccountAuthorizeDomain>
(
  eViewModelFragmentSMAccountAuthorizeDomain::class.java
,
  R.layout.fragment_sm_account_authorize_domain
)
{
  /*
  ** eFragmentSMAccountAuthorizeDomain - Data
  */
  private     var       titleView                             : TextView?             = null
  // These view references are set in ConfigureViewControls and stay null until then, so every use
  // goes through a safe call.
  private     var       warningView                           : TextView?             = null
  private     var       smAccountServiceNameView              : eTextInputLayout?     = null
  private     var       proceedButton                         : eButton?              = null
  private     var       emailAddressTitleView                 : TextView?             = null
  private     var       emailAddressView                      : TextView?             = null

  /*
  ** eFragmentSMAccountAuthorizeDomain - Configuration
  */
  override fun ConfigureViewControls(
    _rootView   : View
  )
  {
    super.ConfigureViewControls(_rootView)
    titleView               = _rootView.findViewById(R.id.fragment_sm_account_authorize_domain_title)
    warningView             = _rootView.findViewById(R.id.fragment_sm_account_authorize_domain_warning)
    smAccountServiceNameView  = _rootView.findViewById(R.id.fragment_sm_account_authorize_domain_domain)
    proceedButton           = _rootView.findViewById(R.id.fragment_sm_account_authorize_domain_proceed)
    emailAddressTitleView   = _rootView.findViewById(R.id.fragment_sm_account_authorize_domain_email_address_title)
    emailAddressView        = _rootView.findViewById(R.id.fragment_sm_account_authorize_domain_email_address)
    // Idle start: controls enabled, no warning, and the button shows continue rather than restart.
    this.Enabled(true)
    this.OnWarningUpdate(null)
    this.OnRestartRequest(false)
    proceedButton?.setOnClickListener(
      {
        // Lock the form and clear the previous warning and restart state before submitting. An
        // error update or a non-null warning unlocks it. If the input view was not found, null is
        // passed on.
        _ ->
        this.Enabled(false)
        this.OnWarningUpdate(null)
        this.OnRestartRequest(false)
        this.ViewModel().SMAccountServiceNameApply(smAccountServiceNameView?.Text())
      }
    )
    // Clear any stale field error and raise the keyboard so typing can start at once.
    smAccountServiceNameView?.ErrorHide()
    smAccountServiceNameView?.KeyboardShow()
  }

  override fun ConfigureViewModelObservers()
  {
    super.ConfigureViewModelObservers()
    // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and never
    // reach views from a dead layout.
    this.ViewModel().ObserveErrorText(this.viewLifecycleOwner,
      {
        this.OnErrorUpdate(_error = it)
      }
    )
    this.ViewModel().ObserveWarningText(this.viewLifecycleOwner,
      {
        this.OnWarningUpdate(_warning = it)
      }
    )
    this.ViewModel().ObserveRestartRequest(this.viewLifecycleOwner,
      {
        this.OnRestartRequest(_on = it)
      }
    )
  }

  /*
  ** eFragmentSMAccountAuthorizeDomain - Events
  */
  override fun OnEmailAddressUpdated()
  {
    super.OnEmailAddressUpdated()
    // The address comes from the base class, which calls this whenever the address changes.
    emailAddressView?.setText(this.emailAddress)
  }

  private fun OnErrorUpdate(
    _error      : String?
  )
  {
    // Every error update unlocks the form, even a null one. Null clears the field error and a
    // string shows it under the input.
    this.Enabled(true)
    if (_error != null)
      smAccountServiceNameView?.ErrorShow(_error)
    else
      smAccountServiceNameView?.ErrorHide()
  }

  private fun OnWarningUpdate(
    _warning    : String?
  )
  {
    warningView?.apply()
    {
      // Only a non-null warning re-enables the controls. A null warning just hides the view with
      // GONE, so it takes no layout space.
      if (_warning != null)
      {
        this@eFragmentSMAccountAuthorizeDomain.Enabled(true)
        this.setText(_warning)
        this.visibility = View.VISIBLE
      }
      else
      {
        this.visibility = View.GONE
      }
    }
  }

  private fun OnRestartRequest(
    _on         : Boolean
  )
  {
    proceedButton?.apply()
    {
      // Only the text and icon change here. The click handler stays the same, so the button still
      // submits the field in both modes.
      if (_on)
      {
        this.text = eLczTokens.General.RESTART.Get()
        this.SetStartDrawable(R.drawable.ic_retry)
      }
      else
      {
        this.text = eLczTokens.General.CONTINUE.Get()
        this.SetStartDrawable(R.drawable.ic_next)
      }
    }
  }

  /*
  ** eFragmentSMAccountAuthorizeDomain - Helpers
  */
  private fun Enabled(
    _on         : Boolean
  )
  {
    // The title and warning views are left out, so they stay readable while the form is locked.
    smAccountServiceNameView?.isEnabled = _on
    emailAddressTitleView?.isEnabled = _on
    emailAddressView?.isEnabled = _on
    proceedButton?.isEnabled = _on
  }

  /*
  ** eFragmentSMAccountAuthorizeDomain - Localization
  */
  override fun OnLczUpdate()
  {
    super.OnLczUpdate()
    titleView?.text = eLczTokens.RDAccount.RD_ACCOUNT_CREATE_STEP_EXPLANATION.Get()
    smAccountServiceNameView?.LabelUpdate(eLczTokens.RDAccount.RD_ACCOUNT_CREATE_COMPANY_DOMAIN.Get())
    emailAddressTitleView?.text = eLczTokens.General.EMAIL_ADDRESS.Get()
    // This replaces whatever label OnRestartRequest last set, until the next restart update
    // arrives.
    proceedButton?.text = eLczTokens.General.PROCEED.Get()
  }

  companion object
  {
    private val TAG = "eFragmentSMAccountAuthorizeDomain"
  }
}
