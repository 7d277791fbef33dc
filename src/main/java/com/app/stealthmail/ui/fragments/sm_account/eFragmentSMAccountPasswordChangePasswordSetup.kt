/*
 * Drives a screen where the user types a new password twice and submits it for the account.
 * ConfigureViewControls binds the views, focuses the first field and wires the proceed button to
 * pass both texts to the view model's PasswordSetup. The view model reports back through observed
 * streams: per-field errors, a general warning, a restart request, the account's connection state
 * and an enabled flag. Each handler updates the views directly. Most handlers also set the shared
 * enabled state of the two inputs and the proceed button through OnEnabled.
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
import com.app.stealthmail.ui.fragments.sm_account.view_models.eViewModelFragmentSMAccountPasswordChangePasswordSetup

/**
 * The base class gets the view model type and the layout to inflate; the view model is reached
 * through ViewModel().
 */
class eFragmentSMAccountPasswordChangePasswordSetup : eFragmentWithSMAccount<eViewModelFragmentSMAccountPasswordChangePasswordSetup>(
    eViewModelFragmentSMAccountPasswordChangePasswordSetup::class.java,
    R.layout.fragment_sm_account_password_change_password_setup) {
    /**
     * Every view field stays null until ConfigureViewControls looks it up, and every later use
     * goes through a safe call, so a missing view id is skipped silently.
     */
    private var titleView: TextView? = null
    private var authorizeWarning: TextView? = null
    private var authorizeButton: eButton? = null
    private var passwordNewView: eTextInputLayout? = null
    private var warningView: TextView? = null
    private var passwordNewConfirmView: eTextInputLayout? = null
    private var passwordPatternView: TextView? = null
    private var emailAddressTitleView: TextView? = null
    private var emailAddressView: TextView? = null
    private var serviceNameTitleView: TextView? = null
    private var smAccountView: eSMAccountView? = null
    private var proceedButton: eButton? = null

    override fun ConfigureViewControls(_rootView: View) {
        super.ConfigureViewControls(_rootView)

        titleView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_setup_title)

        authorizeWarning = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_setup_authorization_warning)
        authorizeButton = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_setup_authorize_button)

        passwordNewView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_setup_password_new)
        warningView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_setup_warning)
        passwordNewConfirmView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_setup_password_new_confirm)
        passwordPatternView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_setup_password_pattern)
        emailAddressTitleView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_setup_email_address_title)
        emailAddressView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_setup_email_address)
        serviceNameTitleView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_setup_service_name_title)
        smAccountView = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_setup_sm_account)
        proceedButton = _rootView.findViewById(R.id.fragment_sm_account_password_change_password_setup_proceed)

        // The screen starts with the inputs and proceed button enabled and the warning text
        // hidden.
        OnEnabled(true)
        OnWarningUpdate(null)

        passwordNewView?.apply {
            ErrorHide()
            // Only the first password field gets the keyboard on open; the confirmation field just
            // has any stale error cleared.
            KeyboardShow()
        }
        passwordNewConfirmView?.apply {
            ErrorHide()
        }
        proceedButton?.apply {
            setOnClickListener {
                OnEnabled(false)
                OnWarningUpdate(null)

                // Both texts are passed as they are, and either may be null when its field was not
                // bound; this call makes no check of its own.
                ViewModel().PasswordSetup(
                    passwordNewView?.Text(),
                    passwordNewConfirmView?.Text())
            }
        }
        // The authorization prompt starts hidden and is shown only when the account state turns to
        // LOGGED_OUT.
        AuthorizationRequestEnabled(false)
    }

    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()
        ViewModel().apply {
            // Each observer is registered with viewLifecycleOwner and forwards its value to the
            // matching private handler below.
            ObservePasswordError(viewLifecycleOwner) { _error -> OnPasswordError(_error) }
            ObservePasswordConfirmError(viewLifecycleOwner) { _error -> OnPasswordConfirmError(_error) }
            ObserveWarning(viewLifecycleOwner) { _warning -> OnWarningUpdate(_warning) }
            ObserveRestartRequest(viewLifecycleOwner) { _isRestartRequired -> OnRestartRequested(_isRestartRequired) }
            ObserveSMAccountState(viewLifecycleOwner) { _state -> OnSMAccountStateUpdate(_state) }
            ObserveEnabled(viewLifecycleOwner) { _enabled -> OnEnabled(_enabled) }
        }
    }

    override fun OnEmailAddressUpdated() {
        super.OnEmailAddressUpdated()
        // emailAddress is supplied by the base class, which calls this method when that value
        // changes.
        emailAddressView?.setText(emailAddress)
    }

    override fun OnSMAccountUpdated(_smAccount: eSMAccount) {
        super.OnSMAccountUpdated(_smAccount)
        smAccountView?.apply {
            // The account summary is display-only here, so its right arrow is turned off before
            // the account data is applied.
            ArrowRightEnabled(false)
            SMAccountUpdate(_smAccount)
        }
    }

    /**
     * A null error clears the message, while a non-null one shows it and brings the keyboard back
     * to this field. Either way the inputs are re-enabled so the user can correct and resubmit.
     */
    private fun OnPasswordError(_error: String?) {
        OnEnabled(true)
        passwordNewView?.apply {
            if(_error == null) {
                ErrorHide()
            } else {
                ErrorShow(_error)
                KeyboardShow()
            }
        }
    }

    /**
     * Same handling as OnPasswordError, but applied to the confirmation field.
     */
    private fun OnPasswordConfirmError(_error: String?) {
        OnEnabled(true)
        passwordNewConfirmView?.apply {
            if(_error == null) {
                ErrorHide()
            } else {
                ErrorShow(_error)
                KeyboardShow()
            }
        }
    }

    /**
     * Any call, including a null one that hides the text, re-enables the inputs and proceed
     * button. GONE is used rather than INVISIBLE, so a hidden warning takes no layout space.
     */
    private fun OnWarningUpdate(_warning: String?) {
        OnEnabled(true)
        warningView?.apply {
            if(_warning == null) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = _warning
            }
        }
    }

    /**
     * Only the proceed button's icon and label change; its click handler stays the same and still
     * calls PasswordSetup.
     */
    private fun OnRestartRequested(_isRestartRequired: Boolean) {
        proceedButton?.apply {
            if(_isRestartRequired) {
                SetStartDrawable(R.drawable.ic_retry)
                setText(eLczTokens.General.RESTART.Get())
            } else {
                SetStartDrawable(R.drawable.ic_next)
                setText(eLczTokens.General.PROCEED.Get())
            }
        }
    }

    /**
     * AUTHORIZED unlocks the form, RECONNECTING locks it, and LOGGED_OUT locks it and shows the
     * authorization prompt. Any other state leaves the views exactly as they were.
     */
    private fun OnSMAccountStateUpdate(_state: eViewModelFragmentSMAccountPasswordChangePasswordSetup.eState) {
        when(_state) {
            eViewModelFragmentSMAccountPasswordChangePasswordSetup.eState.AUTHORIZED -> {
                AuthorizationRequestEnabled(false)
                OnEnabled(true)
            }

            eViewModelFragmentSMAccountPasswordChangePasswordSetup.eState.RECONNECTING -> {
                AuthorizationRequestEnabled(false)
                OnEnabled(false)
            }

            eViewModelFragmentSMAccountPasswordChangePasswordSetup.eState.LOGGED_OUT -> {
                AuthorizationRequestEnabled(true)
                OnEnabled(false)
            }

            else -> {

            }
        }
    }

    /**
     * This covers only the two password fields and the proceed button. The authorize button and
     * the account view are never disabled by it.
     */
    private fun OnEnabled(_on: Boolean) {
        passwordNewView?.setEnabled(_on)
        passwordNewConfirmView?.setEnabled(_on)
        proceedButton?.setEnabled(_on)
    }

    /**
     * The warning text and the authorize button are always shown or hidden together.
     */
    private fun AuthorizationRequestEnabled(_on: Boolean) {
        authorizeWarning?.apply { visibility = if(_on) View.VISIBLE else View.GONE }
        authorizeButton?.apply { visibility = if(_on) View.VISIBLE else View.GONE }
    }

    /**
     * Sets every localized text on the screen, including the input labels, from the current
     * eLczTokens values.
     */
    override fun OnLczUpdate() {
        super.OnLczUpdate()
        titleView?.setText(eLczTokens.RDAccount.PASSWORD_CHANGE_SETUP_NEW_TITLE.Get())
        authorizeWarning?.setText(eLczTokens.RDAccount.SETTINGS_AUTHORIZATION_REQUEST_DESCRIPTION.Get())
        authorizeButton?.setText(eLczTokens.RDAccount.SETTINGS_AUTHORIZATION_REQUEST_BUTTON.Get())
        passwordPatternView?.setText(eLczTokens.General.PASSWORD_PATTERN.Get())
        passwordNewView?.LabelUpdate(eLczTokens.General.NEW_PASSWORD.Get())
        passwordNewConfirmView?.LabelUpdate(eLczTokens.General.NEW_PASSWORD_CONFIRM.Get())
        emailAddressTitleView?.setText(eLczTokens.General.EMAIL_ADDRESS.Get())
        serviceNameTitleView?.setText(eLczTokens.RDAccount.RD_ACCOUNT_CREATE_COMPANY_DOMAIN.Get())
        proceedButton?.setText(eLczTokens.General.PROCEED.Get())
    }
}
