/*
 * Runs the screen for adding an email account from an address and password, with an optional
 * hidden section for an IMAP domain user name and the SMTP sign-in method. ConfigureViewControls
 * finds the controls and wires the listeners. The apply button reads the inputs and passes them to
 * the view model's Proceed. The observers write view-model values back into the controls. Each
 * state update re-enables the form and may show a field error. Enabled and the use-domain checkbox
 * share one rule: the domain field is editable only while the checkbox is checked.
 */
package com.app.stealthmail.ui.fragments.email_account

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.edit_text.eTextInputLayout
import com.app.stealthmail.ui.fragments.email_account.view_models.eViewModelFragmentEmailAccountCreateIMAPCredentials
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.google.android.material.switchmaterial.SwitchMaterial

class eFragmentEmailAccountCreateIMAPCredentials : eFragment<eViewModelFragmentEmailAccountCreateIMAPCredentials>(eViewModelFragmentEmailAccountCreateIMAPCredentials::class.java, R.layout.fragment_email_account_create_imap_credentials) {
    /**
     * Log tag passed to every eLog.DEBUG call in this class.
     */
    companion object { private const val TAG: String = "eFragmentEmailAccountCreateIMAPCredentials" }

    // Controls
    private var emailAddress: eTextInputLayout? = null
    private var imapSectionTitle: TextView? = null
    private var imapSectionUseDomain: CheckBox? = null
    private var imapSectionDomain: eTextInputLayout? = null
    private var password: eTextInputLayout? = null
    private var smtpSectionTitle: TextView? = null
    private var smtpSectionRadioGroup: RadioGroup? = null
    private var smtpSectionRadioAnonymous: RadioButton? = null
    private var smtpSectionRadioImap: RadioButton? = null
    private var additionalSettingsToggle: SwitchMaterial? = null
    private var error: TextView? = null
    private var applyButton: eButton? = null

    // Controls init
    override fun ConfigureViewControls(_rootView: View) {
        super.ConfigureViewControls(_rootView)
        emailAddress = _rootView.findViewById(R.id.fragment_email_account_create_imap_credentials_email)
        imapSectionTitle = _rootView.findViewById(R.id.fragment_email_account_create_imap_credentials_email_imap_section_title)
        imapSectionUseDomain = _rootView.findViewById(R.id.fragment_email_account_create_imap_credentials_email_imap_section_use_domain)
        imapSectionDomain = _rootView.findViewById(R.id.fragment_email_account_create_imap_credentials_email_imap_section_domain)
        password = _rootView.findViewById(R.id.fragment_email_account_create_imap_credentials_password)
        smtpSectionTitle = _rootView.findViewById(R.id.fragment_email_account_create_imap_credentials_smtp_section)
        smtpSectionRadioGroup = _rootView.findViewById(R.id.fragment_email_account_create_imap_credentials_smtp_radio_section)
        smtpSectionRadioAnonymous = _rootView.findViewById(R.id.fragment_email_account_create_imap_credentials_smtp_method_radio_anonymous)
        smtpSectionRadioImap = _rootView.findViewById(R.id.fragment_email_account_create_imap_credentials_smtp_method_radio_imap)
        additionalSettingsToggle = _rootView.findViewById(R.id.fragment_email_account_create_imap_credentials_additional_settings_switch)
        error = _rootView.findViewById(R.id.fragment_email_account_create_imap_credentials_error)
        applyButton = _rootView.findViewById(R.id.fragment_email_account_create_imap_credentials_apply)

        // Additional settings toggle
        additionalSettingsToggle?.setOnCheckedChangeListener { _, _isChecked -> view?.let { AdditionalOptionsToggle(it as ViewGroup, _isChecked) } }
        // Checking the box makes the domain field editable, and unchecking it locks the field
        // again; Enabled reapplies the same rule.
        imapSectionUseDomain?.setOnCheckedChangeListener { _, _isChecked -> eLog.DEBUG(TAG, "imapSectionUseDomain _isChecked/$_isChecked"); imapSectionDomain?.isEnabled = _isChecked }
        // Starts with the additional section collapsed, because a switch that is never touched
        // fires no change callback.
        AdditionalOptionsToggle(_rootView as ViewGroup, false)

        // Init view
        Error(null)
        // Enabled(true) below recomputes this value from the checkbox, so this line only matters
        // if the checkbox cannot be found.
        imapSectionDomain?.isEnabled = false

        // Apply button
        applyButton?.setOnClickListener {
            // Proceeds only when all six input controls were found; otherwise the click does
            // nothing and shows no message.
            if (emailAddress != null && imapSectionUseDomain != null && imapSectionDomain != null && password != null && smtpSectionRadioAnonymous != null && smtpSectionRadioImap != null) {
                Error(null)
                // Locks the form while the view model works; OnStateUpdate unlocks it on the next
                // state it receives.
                Enabled(false)
                ViewModel().Proceed(emailAddress!!.Text(), imapSectionUseDomain!!.isChecked, imapSectionDomain!!.Text(), password!!.Text(), smtpSectionRadioAnonymous!!.isChecked, smtpSectionRadioImap!!.isChecked)
            }
        }

        emailAddress?.KeyboardShow()
        Enabled(true)
        emailAddress!!.postDelayed({ }, 500)
    }

    // View model observers
    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()
        // Observers are tied to viewLifecycleOwner, so updates stop when the view is destroyed
        // even if the fragment lives on.
        ViewModel().ObserveEmailAddress(viewLifecycleOwner) { OnEmailAddressUpdate(it) }
        // A null Boolean from the view model is treated as false, here and in the two SMTP
        // observers.
        ViewModel().ObserveImapUseDomain(viewLifecycleOwner) { OnImapUseDomainUpdate(it == true) }
        ViewModel().ObserveImapDomain(viewLifecycleOwner) { OnImapDomainUpdate(it) }
        ViewModel().ObservePassword(viewLifecycleOwner) { OnPasswordUpdate(it) }
        ViewModel().ObserveSmtpAnonymous(viewLifecycleOwner) { OnSmtpAnonymousUpdate(it == true) }
        ViewModel().ObserveSmtpUseImap(viewLifecycleOwner) { OnSmtpUseImapUpdate(it == true) }
        ViewModel().ObserveError(viewLifecycleOwner) { Error(it) }
        ViewModel().ObserveState(viewLifecycleOwner) { OnStateUpdate(it) }
    }

    // Data -> View binding
    private fun OnEmailAddressUpdate(_emailAddress: String?) {
        eLog.DEBUG(TAG, "[OnEmailAddressUpdate] _emailAddress/$_emailAddress")
        emailAddress?.Text(_emailAddress)
    }
    private fun OnImapUseDomainUpdate(_imapUseDomain: Boolean) {
        eLog.DEBUG(TAG, "[OnImapUseDomainUpdate] _imapUseDomain/$_imapUseDomain")
        imapSectionUseDomain?.isChecked = _imapUseDomain
    }
    private fun OnImapDomainUpdate(_imapDomain: String?) = imapSectionDomain?.Text(_imapDomain)
    private fun OnPasswordUpdate(_password: String?) {
        // Only null or a mask is logged, never the password text itself.
        eLog.DEBUG(TAG, "[OnPasswordUpdate] _password/${if (_password == null) "null" else "***"}")
        password?.Text(_password)
    }
    private fun OnSmtpAnonymousUpdate(_smtpAnonymous: Boolean) {
        smtpSectionRadioAnonymous?.isChecked = _smtpAnonymous
    }
    private fun OnSmtpUseImapUpdate(_smtpUseImap: Boolean) {
        smtpSectionRadioImap?.isChecked = _smtpUseImap
    }

    // UI state
    private fun OnStateUpdate(_state: eViewModelFragmentEmailAccountCreateIMAPCredentials.eState) {
        eLog.DEBUG(TAG, "[OnStateUpdate] _state/$_state")
        // Re-enables the form for every state, including ones the when block ignores, which ends
        // the lock set by the apply button.
        Enabled(true)
        when(_state) {
            // Each failure shows its message on the field it concerns; the empty and invalid cases
            // also bring up the keyboard so the user can correct the field.
            eViewModelFragmentEmailAccountCreateIMAPCredentials.eState.FAIL_ALREADY_EXIST -> {
                emailAddress?.ErrorShow(eLczTokens.EmailAccountSettingsError.EMAIL_ACCOUNT_CREATE_FAIL_ALREADY_EXIST.Get())
            }

            eViewModelFragmentEmailAccountCreateIMAPCredentials.eState.UI_FAIL_EMAIL_EMPTY -> {
                emailAddress?.ErrorShow(eLczTokens.EmailAccountCreate.ERROR_EMAIL_ADDRESS_EMPTY.Get())
                emailAddress?.KeyboardShow()
            }

            eViewModelFragmentEmailAccountCreateIMAPCredentials.eState.UI_FAIL_EMAIL_INVALID -> {
                emailAddress?.ErrorShow(eLczTokens.EmailAccountCreate.ERROR_EMAIL_ADDRESS_INVALID.Get())
                emailAddress?.KeyboardShow()
            }

            eViewModelFragmentEmailAccountCreateIMAPCredentials.eState.UI_FAIL_PASSWORD_EMPTY -> {
                password?.ErrorShow(eLczTokens.Error.WRONG_PASSWORD_EMPTY.Get())
                password?.KeyboardShow()
            }

            else -> {}
        }
    }

    // Additional options toggle
    private fun AdditionalOptionsToggle(_rootView: ViewGroup, _isChecked: Boolean) {
        // The transition must begin before the visibility changes, so the framework can record the
        // old layout and animate the difference.
        if (_isChecked == true) {
            val transition = Fade(Fade.IN)
            TransitionManager.beginDelayedTransition(_rootView, transition)
            // Shows or hides the IMAP and SMTP section controls together, as one group; GONE also
            // frees their layout space.
            imapSectionTitle?.visibility = View.VISIBLE
            imapSectionUseDomain?.visibility = View.VISIBLE
            imapSectionDomain?.visibility = View.VISIBLE
            smtpSectionTitle?.visibility = View.VISIBLE
            smtpSectionRadioGroup?.visibility = View.VISIBLE

        } else {
            val transition = Fade(Fade.OUT)
            TransitionManager.beginDelayedTransition(_rootView, transition)
            // Hiding the section does not reset its values, so a checked domain option or chosen
            // SMTP method is still sent by Proceed.
            imapSectionTitle?.visibility = View.GONE
            imapSectionUseDomain?.visibility = View.GONE
            imapSectionDomain?.visibility = View.GONE
            smtpSectionTitle?.visibility = View.GONE
            smtpSectionRadioGroup?.visibility = View.GONE
        }
    }

    // Controls control
    private fun Enabled(_on: Boolean) {
        // With _on false, every input and the apply button are disabled, whatever the checkbox
        // state.
        emailAddress?.isEnabled = _on
        imapSectionUseDomain?.isEnabled = _on
        imapSectionDomain?.isEnabled = _on
        password?.isEnabled = _on
        smtpSectionRadioAnonymous?.isEnabled = _on
        smtpSectionRadioImap?.isEnabled = _on
        applyButton?.isEnabled = _on

        // Runs after the blanket enable. With the checkbox unchecked, Enabled(true) leaves the
        // domain field disabled; with it checked, the field stays enabled. A missing checkbox
        // counts as unchecked.
        if (_on) imapSectionDomain?.isEnabled = imapSectionUseDomain?.isChecked ?: false
    }
    private fun Error(_error: String?) {
        // A null message hides the error label. Any non-null message shows it, even an empty
        // string, which leaves a visible blank label.
        error?.text = _error
        error?.visibility = if (_error == null) View.GONE else View.VISIBLE
    }

    // LCZ
    override fun OnLczUpdate() {
        // Writes the current localized text to every label, toggle, radio button and the apply
        // button, so a language change updates the screen without rebuilding the views.
        super.OnLczUpdate()
        emailAddress?.LabelUpdate(eLczTokens.General.EMAIL_ADDRESS.Get())

        imapSectionTitle?.text = eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_IMAP_TITLE.Get()
        imapSectionUseDomain?.text = eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_IMAP_USE_DOMAIN_TOGGLE.Get()
        imapSectionDomain?.LabelUpdate(eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_IMAP_DOMAIN_USER_NAME_TITLE.Get())
        password?.LabelUpdate(eLczTokens.General.PASSWORD.Get())

        smtpSectionTitle?.text = eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_SMTP_TITLE.Get()
        smtpSectionRadioAnonymous?.text = eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_SMTP_RADIO_ANONYMOUS.Get()
        smtpSectionRadioImap?.text = eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_SMTP_RADIO_USE_IMAP.Get()

        // Also called here because the switch text is set only in this method, not in
        // ConfigureViewControls.
        additionalSettingsToggle?.text = eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_TOGGLE.Get()
        applyButton?.text = eLczTokens.General.PROCEED.Get()
    }

}
