/*
 * Shows the verification code step, where the user enters a code and sends it to the view model,
 * then reacts to what the view model reports back. A click on proceed disables the inputs, clears
 * any warning and restart mode, and passes the text on. An error or a warning from the view model
 * enables the inputs again. A restart request switches the proceed button between a restart label
 * and icon and a continue label and icon. The title shows the phone number once it is known, and
 * the email and account rows follow updates from the base class.
 */
package com.app.stealthmail.ui.fragments.sm_account

import android.view.View
import android.widget.TextView
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.edit_text.eTextInputLayout
import com.app.stealthmail.ui.custom_views.sm_account.eSMAccountView
import com.app.stealthmail.ui.fragments.generic.eFragmentWithSMAccount
import com.app.stealthmail.ui.fragments.sm_account.view_models.eViewModelFragmentSMAccountAuthorizeApproveCode

class eFragmentSMAccountAuthorizeApproveCode:
    eFragmentWithSMAccount<eViewModelFragmentSMAccountAuthorizeApproveCode>
    (
        eViewModelFragmentSMAccountAuthorizeApproveCode::class.java,
        R.layout.fragment_sm_account_authorize_approve_code
    )
{
    companion object
    {
        private const val TAG = "eFragmentSMAccountAuthorizeApproveCode"
    }

    /**
     * Every view reference is nullable and filled in ConfigureViewControls, and each use goes
     * through `?.`, so a view missing from the layout is skipped.
     */
    private var titleView: TextView? = null
    private var warningView: TextView? = null
    private var approveCodeView: eTextInputLayout? = null
    private var emailAddressTitleView: TextView? = null
    private var emailAddressView: TextView? = null
    private var serviceNameTitleView: TextView? = null
    private var smAccountView: eSMAccountView? = null
    private var proceedButton: eButton? = null

    //////////////////
    // FRAGMENT LOGIC
    //////////////////

    override fun ConfigureViewControls(_rootView: View)
    {
        super.ConfigureViewControls(_rootView)

        titleView = _rootView.findViewById(R.id.fragment_sm_account_authorize_approve_code_title)
        warningView = _rootView.findViewById(R.id.fragment_sm_account_authorize_approve_code_warning)
        approveCodeView = _rootView.findViewById(R.id.fragment_sm_account_authorize_approve_code_approve_code)
        emailAddressTitleView = _rootView.findViewById(R.id.fragment_sm_account_authorize_approve_code_email_address_title)
        emailAddressView = _rootView.findViewById(R.id.fragment_sm_account_authorize_approve_code_email_address)
        serviceNameTitleView = _rootView.findViewById(R.id.fragment_sm_account_authorize_approve_code_service_name_title)
        smAccountView = _rootView.findViewById(R.id.fragment_sm_account_authorize_approve_code_sm_account)
        proceedButton = _rootView.findViewById(R.id.fragment_sm_account_authorize_approve_code_proceed)

        // Starts in the idle state: controls enabled, warning hidden, button in continue mode, and
        // the code field focused with no error.
        Enabled(true)
        OnWarningUpdate(null)
        OnRestartRequest(false)

        approveCodeView?.let()
        {
            it.ErrorHide()
            it.KeyboardShow()
        }

        proceedButton?.let()
        {
            it.setOnClickListener()
            {
                // Controls stay disabled while the code is checked; OnErrorUpdate or a non-null
                // warning enables them again.
                Enabled(false)
                OnWarningUpdate(null)
                OnRestartRequest(false)
                // Passes null when the code field was not found.
                ViewModel().ApproveCodeApply(approveCodeView?.Text())
            }
        }
    }

    override fun ConfigureViewModelObservers()
    {
        super.ConfigureViewModelObservers()
        ViewModel().let()
        {
            it.ObservePhoneNumber(viewLifecycleOwner) { OnPhoneNumberUpdate(it) }

            it.ObserveError(viewLifecycleOwner) { OnErrorUpdate(it) }
            it.ObserveWarning(viewLifecycleOwner) { OnWarningUpdate(it) }
            it.ObserveRestartRequest(viewLifecycleOwner) { OnRestartRequest(it) }
        }
    }

    override fun OnEmailAddressUpdated()
    {
        super.OnEmailAddressUpdated()
        // Copies the base class's emailAddress into its row each time it changes.
        emailAddressView?.let { it.text = emailAddress }
    }

    override fun OnSMAccountUpdated(_smAccount: eSMAccount)
    {
        super.OnSMAccountUpdated(_smAccount)

        smAccountView?.let()
        {
            it.ArrowRightEnabled(false)
            it.SMAccountUpdate(_smAccount)
        }
    }

    /////////////////////
    // VIEW MODEL EVENTS
    /////////////////////

    private fun OnPhoneNumberUpdate(_phoneNumber: String?)
    {
        // A null phone number leaves the title unchanged.
        if (_phoneNumber != null)
            titleView?.let { it.text = eLczTokens.RDAccount.VERIFICATION_STEP_1.Get(_phoneNumber) }
    }

    private fun OnErrorUpdate(_error: String?)
    {
        // Any error update enables the controls again, null included, so the user can edit the
        // code and try again.
        Enabled(true)

        if (_error != null)
            approveCodeView?.let()
            {
                it.ErrorShow(_error)
                it.KeyboardShow()
            }
        else
            approveCodeView?.ErrorHide()
    }

    private fun OnWarningUpdate(_warning: String?)
    {
        warningView?.let()
        {
            // A null warning only hides the view; it does not enable the controls, unlike a
            // non-null one.
            if (_warning == null)
                it.visibility = View.GONE
            else
            {
                Enabled(true)
                it.text = _warning
                it.visibility = View.VISIBLE
            }
        }
    }

    private fun OnRestartRequest(_on: Boolean)
    {
        proceedButton?.let()
        {
            // true shows the restart label and retry icon; false goes back to the continue label
            // and next icon.
            if (_on)
            {
                it.text = eLczTokens.General.RESTART.Get()
                it.SetStartDrawable(R.drawable.ic_retry)
            }
            else
            {
                it.text = eLczTokens.General.CONTINUE.Get()
                it.SetStartDrawable(R.drawable.ic_next)
            }
        }
    }

    ////////
    // MISC
    ////////

    private fun Enabled(_on: Boolean)
    {
        // The title and warning views are not touched here, so they stay readable while the rest
        // is disabled.
        approveCodeView?.isEnabled = _on
        emailAddressTitleView?.isEnabled = _on
        emailAddressView?.isEnabled = _on
        serviceNameTitleView?.isEnabled = _on
        smAccountView?.isEnabled = _on
        proceedButton?.isEnabled = _on
    }

    override fun OnLczUpdate()
    {
        // Sets the localized labels for the code field, the email and service titles, and the
        // proceed button.
        super.OnLczUpdate()
        approveCodeView?.LabelUpdate(eLczTokens.General.VERIFICATION_CODE.Get())
        emailAddressTitleView?.text = eLczTokens.General.EMAIL_ADDRESS.Get()
        serviceNameTitleView?.text = eLczTokens.RDAccount.RD_ACCOUNT_CREATE_COMPANY_DOMAIN.Get()
        proceedButton?.text = eLczTokens.General.PROCEED.Get()
    }
}
