/*
 * Asks for an account's current password before a password change, and shows the account's address
 * and card. ConfigureViewControls looks up the views and wires two buttons. The proceed button
 * locks input and passes the typed text to the view model's PasswordCheck. The authorize button
 * asks the view model to authorize the account. Results come back through the four observers set
 * in ConfigureViewModelObservers, which update the views, and two of them always unlock input.
 * Every view field is nullable and checked before use, so a layout without some view just skips
 * that view's updates.
 */
package com.app.stealthmail.ui.fragments.sm_account

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.edit_text.eTextInputLayout
import com.app.stealthmail.ui.custom_views.sm_account.eSMAccountView
import com.app.stealthmail.ui.fragments.generic.eFragmentWithSMAccount
import com.app.stealthmail.ui.fragments.sm_account.view_models.eViewModelFragmentSMAccountPasswordChangePasswordCheck
import com.app.stealthmail.ui.fragments.sm_account.view_models.eViewModelFragmentSMAccountPasswordChangePasswordCheck.eState

/**
 * The generic parameter and the constructor arguments bind this screen to its view model class and
 * its layout resource. ViewModel() below is used to reach that model.
 */
class eFragmentSMAccountPasswordChangePasswordCheck() : eFragmentWithSMAccount<eViewModelFragmentSMAccountPasswordChangePasswordCheck>(
    eViewModelFragmentSMAccountPasswordChangePasswordCheck::class.java,
    R.layout.fragment_sm_account_password_change_password_check
) {
    ///////////////////////////////////////////////////////////////////////////
    // Companion
    companion object {
        private const val TAG: String = "eFragmentSMAccountPasswordChangePasswordCheck"
    }


    ///////////////////////////////////////////////////////////////////////////
    // Data
    private var titleView: android.widget.TextView? = null
    private var authorizeWarning: android.widget.TextView? = null
    private var authorizeButton: eButton? = null
    private var emailAddressTitleView: android.widget.TextView? = null
    private var emailAddressView: android.widget.TextView? = null
    private var serviceNameTitleView: android.widget.TextView? = null
    private var smAccountView: eSMAccountView? = null
    private var passwordCurrentView: eTextInputLayout? = null
    private var warningView: android.widget.TextView? = null
    private var proceedButton: eButton? = null


    ///////////////////////////////////////////////////////////////////////////
    // Configuration
    override fun ConfigureViewControls(_rootView: android.view.View) {
        super.ConfigureViewControls(_rootView)

        // Find
        titleView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_check_title)
        passwordCurrentView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_check_password_current)
        warningView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_check_warning)
        authorizeWarning = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_check_authorization_warning)
        authorizeButton = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_check_authorize_button)
        emailAddressTitleView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_check_email_address_title)
        emailAddressView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_check_email_address)
        serviceNameTitleView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_check_service_name_title)
        smAccountView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_check_sm_account)
        proceedButton = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_check_proceed)

        // Configure
        Enabled(_on = true)
        // The screen opens with input unlocked, any old error cleared and the keyboard shown,
        // ready for typing.
        if (passwordCurrentView != null) {
            passwordCurrentView!!.ErrorHide()
            passwordCurrentView!!.KeyboardShow()
        }
        if (proceedButton != null) {
            // Input is locked before the check starts, so a second tap can't resubmit while the
            // first is pending. OnPasswordError or OnWarningUpdate unlock it when the view model
            // answers. If the password view is missing, null is passed.
            proceedButton!!.setOnClickListener {
                Enabled(_on = false)
                ViewModel().PasswordCheck(passwordCurrentView?.Text())
            }
        }
        if (authorizeButton != null) authorizeButton!!.setOnClickListener {
            eLog.DEBUG(TAG, "Auth request")
            // Authorization goes ahead only once both the email address and the service name are
            // known. Otherwise the tap does nothing beyond the first debug log.
            if (emailAddress == null || smAccountServiceName == null) return@setOnClickListener
            eLog.DEBUG(TAG, "Auth operation start")
            ViewModel().SMAccountAuthorize()
        }
    }

    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()

        // Observe
        val viewModel = ViewModel()
        // Each observer is registered with viewLifecycleOwner, the lifecycle of the fragment's
        // view rather than of the fragment itself.
        viewModel.ObservePasswordError(viewLifecycleOwner, { _error -> OnPasswordError(_error) })
        viewModel.ObserveWarning(viewLifecycleOwner, { _warning -> OnWarningUpdate(_warning) })
        viewModel.ObserveRestartRequest(viewLifecycleOwner, { _isRequired -> OnRestartRequest(_isRequired) })
        viewModel.ObserveSMAccountState(viewLifecycleOwner, { _state -> OnSMAccountStateUpdate(_state) })
    }


    ///////////////////////////////////////////////////////////////////////////
    // Update
    override fun OnEmailAddressUpdated() {
        super.OnEmailAddressUpdated()
        // This mirrors the base class's emailAddress into the address view whenever it changes.
        if (emailAddressView != null) emailAddressView!!.text = emailAddress
    }

    override fun OnSMAccountUpdated(_smAccount: eSMAccount) {
        super.OnSMAccountUpdated(_smAccount)
        if (smAccountView != null) {
            // The right arrow is switched off before the card is filled with the new account.
            smAccountView!!.ArrowRightEnabled(_on = false)
            smAccountView!!.SMAccountUpdate(_smAccount)
        }
    }

    /**
     * A null error clears the message. A non-null error is shown and the keyboard reopens for
     * another try. Input is unlocked in both cases, which undoes the lock set by the proceed
     * click.
     */
    private fun OnPasswordError(_error: String?) {
        Enabled(_on = true)
        if (passwordCurrentView == null) return
        if (_error == null) passwordCurrentView!!.ErrorHide() else {
            passwordCurrentView!!.ErrorShow(_error)
            passwordCurrentView!!.KeyboardShow()
        }
    }

    /**
     * A null warning sets the view to GONE, so it takes no layout space. Otherwise the view is
     * made visible with the given text. Input is unlocked either way.
     */
    private fun OnWarningUpdate(_warning: String?) {
        Enabled(_on = true)
        if (warningView == null) return
        if (_warning == null) warningView!!.visibility = android.view.View.GONE else {
            warningView!!.visibility = android.view.View.VISIBLE
            warningView!!.text = _warning
        }
    }

    /**
     * When true, the proceed button becomes a retry control with the retry icon and the RESTART
     * label. When false, the next icon and the PROCEED label come back. This handler leaves the
     * enabled state untouched.
     */
    private fun OnRestartRequest(_isRestartRequired: Boolean) {
        if (proceedButton == null) return
        if (_isRestartRequired) {
            proceedButton!!.SetStartDrawable(R.drawable.ic_retry)
            proceedButton!!.text = eLczTokens.General.RESTART.Get()
        } else {
            proceedButton!!.SetStartDrawable(R.drawable.ic_next)
            proceedButton!!.text = eLczTokens.General.PROCEED.Get()
        }
    }

    /**
     * AUTHORIZED hides the authorization prompt and unlocks input. RECONNECTING hides the prompt
     * but keeps input locked. LOGGED_OUT shows the prompt and locks input, so the password can't
     * be submitted until the account is authorized again. Any other state changes nothing.
     */
    private fun OnSMAccountStateUpdate(_state: eState) {
        eLog.DEBUG(TAG, "[OnSMAccountStateUpdate] _state/" + _state)
        when (_state) {
            eState.AUTHORIZED -> {
                AuthorizationRequestEnabled(_on = false)
                Enabled(_on = true)
            }
            eState.RECONNECTING -> {
                AuthorizationRequestEnabled(_on = false)
                Enabled(_on = false)
            }
            eState.LOGGED_OUT -> {
                AuthorizationRequestEnabled(_on = true)
                Enabled(_on = false)
            }
            else -> {}
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Helpers
    private fun AuthorizationRequestEnabled(_on: Boolean) {
        // One flag drives both the authorization warning and its button, so they are always shown
        // or hidden together.
        if (authorizeWarning != null) authorizeWarning!!.visibility = if (_on) android.view.View.VISIBLE else android.view.View.GONE
        if (authorizeButton != null) authorizeButton!!.visibility = if (_on) android.view.View.VISIBLE else android.view.View.GONE
    }

    private fun Enabled(_on: Boolean) {
        // Only the password field and the proceed button are affected. The authorize button stays
        // usable whatever this is set to.
        if (passwordCurrentView != null) passwordCurrentView!!.isEnabled = _on
        if (proceedButton != null) proceedButton!!.isEnabled = _on
    }


    ///////////////////////////////////////////////////////////////////////////
    // Localization
    override fun OnLczUpdate() {
        // Every label is filled from localization tokens, so running this again after a language
        // change refreshes all the texts. The proceed label is always reset to PROCEED here.
        super.OnLczUpdate()

        // Update
        if (titleView != null) titleView!!.setText(eLczTokens.RDAccount.PASSWORD_CHANGE_CHECK_CURRENT_TITLE.Get())
        if (authorizeWarning != null)
            authorizeWarning!!.text = eLczTokens.RDAccount.SETTINGS_AUTHORIZATION_REQUEST_DESCRIPTION.Get()
        if (authorizeButton != null)
            authorizeButton!!.text = eLczTokens.RDAccount.SETTINGS_AUTHORIZATION_REQUEST_BUTTON.Get()
        if (passwordCurrentView != null) passwordCurrentView!!.LabelUpdate(eLczTokens.General.CURRENT_PASSWORD.Get())
        if (emailAddressTitleView != null) emailAddressTitleView!!.text = eLczTokens.General.EMAIL_ADDRESS.Get()
        if (serviceNameTitleView != null) serviceNameTitleView!!.text = eLczTokens.RDAccount.RD_ACCOUNT_CREATE_COMPANY_DOMAIN.Get()
        if (proceedButton != null) proceedButton!!.text = eLczTokens.General.PROCEED.Get()
    }
}
