/*
 * Provides the settings screen for an IMAP/SMTP email account. ConfigureViewControls binds the
 * views once, the observers copy view-model values into them, and the apply button sends the
 * edited credentials and server settings back through ViewModel().ApplySettings. Pressing apply
 * clears the error lines and disables the inputs. They are enabled again only when the view model
 * posts a state, and OnStateUpdate then sends that state to the error view of the field it
 * concerns. A switch shows or hides the extra credential options with a fade, and the domain user
 * name field stays disabled while its check box is unchecked.
 */
package com.app.stealthmail.ui.activities.settings.email_account.fragments

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.Fade
import androidx.transition.TransitionManager

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfig
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.activities.settings.email_account.view_model.eViewModelFragmentSettingsEmailAccountIMAP
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.edit_text.eTextInputLayout
import com.app.stealthmail.ui.custom_views.settings.eSettingsEmailAccountConnectionIMAP
import com.app.stealthmail.ui.custom_views.settings.eSettingsEmailAccountConnectionSMTP
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.google.android.material.switchmaterial.SwitchMaterial

/**
 * Fragment tied to its view model class and layout through the eFragment constructor; the
 * overrides below bind views, observers and localized texts, and ViewModel() gives the instance
 * that ApplySettings and the Observe calls go to.
 */
class eFragmentSettingsEmailAccountIMAP : eFragment<eViewModelFragmentSettingsEmailAccountIMAP>(eViewModelFragmentSettingsEmailAccountIMAP::class.java, R.layout.fragment_email_account_settings_imap) {
    /***Declarations***/

    private var title: TextView? = null
    /**
     * Container that serves as the root of the fade transitions in AdditionalOptionsToggle, which
     * dereferences it with !!, so it must be found in the layout before that method runs.
     */
    private var credentialLayout: ConstraintLayout? = null
    private var emailAddressTitle: TextView? = null
    private var emailAddress: TextView? = null
    private var credentialImapSectionTitle: TextView? = null
    /**
     * Check box deciding whether the domain user name is used; its checked state also decides
     * whether the domain user name field may be enabled.
     */
    private var credentialImapUseDomainToggle: CheckBox? = null
    private var credentialImapDomainUserName: eTextInputLayout? = null
    private var password: eTextInputLayout? = null
    private var credentialSmtpSectionTitle: TextView? = null
    /**
     * Only the visibility of this group is changed here; the SMTP choice itself is read from the
     * two radio buttons.
     */
    private var credentialSmtpRadioGroup: RadioGroup? = null
    private var credentialSmtpRadioAnonymous: RadioButton? = null
    private var credentialSmtpRadioImap: RadioButton? = null

    /**
     * Switch that shows or hides the additional credential options; the view model can also turn
     * it on, through OnStateUpdate, when the domain user name is missing.
     */
    private var additionalSettingsToggle: SwitchMaterial? = null

    /**
     * Credential error line; in this code it is only hidden, by AllErrorClear.
     */
    private var credentialError: TextView? = null

    private var settingsIMAPHeader: TextView? = null
    /**
     * Custom view that supplies the IMAP server name, port and encryption for ApplySettings and
     * shows per-field or whole-section errors.
     */
    private var settingsIMAP: eSettingsEmailAccountConnectionIMAP? = null
    private var settingsSMTPHeader: TextView? = null
    private var settingsSMTP: eSettingsEmailAccountConnectionSMTP? = null
    /**
     * General error line for failures that belong to no single field, such as a failed store to
     * the database.
     */
    private var error: TextView? = null
    private var applyButton: eButton? = null

    /***Controls configuration***/

    override fun ConfigureViewControls(_rootView: View) {
        super.ConfigureViewControls(_rootView)

        title = _rootView.findViewById(R.id.fragment_email_account_settings_imap_title)

        credentialLayout = _rootView.findViewById(R.id.fragment_email_account_settings_imap_credentials_layout)

        emailAddressTitle = _rootView.findViewById(R.id.fragment_email_account_settings_imap_email_address_title)

        emailAddress = _rootView.findViewById(R.id.fragment_email_account_settings_imap_email_address)

        credentialImapSectionTitle = _rootView.findViewById(R.id.fragment_email_account_settings_imap_imap_layout_title)

        credentialImapUseDomainToggle = _rootView.findViewById(R.id.fragment_email_account_settings_imap_imap_domain_use)

        credentialImapDomainUserName = _rootView.findViewById(R.id.fragment_email_account_settings_imap_imap_domain_user_name)

        password = _rootView.findViewById(R.id.fragment_email_account_settings_imap_password)

        credentialSmtpSectionTitle = _rootView.findViewById(R.id.fragment_email_account_settings_imap_smtp_layout_title)

        credentialSmtpRadioGroup = _rootView.findViewById(R.id.fragment_email_account_settings_imap_smtp_method_radio_group)

        credentialSmtpRadioAnonymous = _rootView.findViewById(R.id.fragment_email_account_settings_imap_smtp_method_anonymous)

        credentialSmtpRadioImap = _rootView.findViewById(R.id.fragment_email_account_settings_imap_smtp_imap)

        additionalSettingsToggle = _rootView.findViewById(R.id.fragment_email_account_settings_imap_additional_settings_switch)

        credentialError = _rootView.findViewById(R.id.fragment_email_account_settings_imap_credential_error)

        settingsIMAPHeader = _rootView.findViewById(R.id.fragment_email_account_settings_imap_imap_header)

        settingsIMAP = _rootView.findViewById(R.id.fragment_email_account_settings_imap_imap)

        settingsSMTPHeader = _rootView.findViewById(R.id.fragment_email_account_settings_imap_smtp_header)

        settingsSMTP = _rootView.findViewById(R.id.fragment_email_account_settings_imap_smtp)

        error = _rootView.findViewById(R.id.fragment_email_account_settings_imap_error)

        applyButton = _rootView.findViewById(R.id.fragment_email_account_settings_imap_apply)

        //clear errors and disable domain user name input
        AllErrorClear()
        credentialImapDomainUserName?.isEnabled = false

        // Hides the additional options directly, because the switch listener is attached only
        // afterwards and so does not fire for this initial state.
        AdditionalOptionsToggle(false)
        // Fires both when the user flips the switch and when OnStateUpdate sets it to checked for
        // a missing domain user name.
        additionalSettingsToggle?.setOnCheckedChangeListener {_compoundButton, _isChecked ->
            //if layout is missing then exit
            if (credentialLayout == null) return@setOnCheckedChangeListener

            AdditionalOptionsToggle(_isChecked)
        }

        credentialImapUseDomainToggle?.apply {
            // Reset before the listener is attached, so the reset does not run the listener; the
            // field was already disabled above to match.
            isChecked = false
            setOnCheckedChangeListener {_compoundButton, _isChecked ->
                credentialImapDomainUserName?.isEnabled = _isChecked
                // Once unchecked, the domain user name is no longer used, so any earlier error on
                // it is hidden.
                if (_isChecked == false)
                    credentialImapDomainUserName?.ErrorHide()
            }
        }

        applyButton?.setOnClickListener {
            AllErrorClear()
            // Inputs stay disabled until the view model reports a state and OnStateUpdate calls
            // Enabled(true).
            Enabled(false)

            // Both server views are read with !! in the call below, so a missing one ends the
            // click here.
            if (settingsIMAP == null)
                return@setOnClickListener
            if (settingsSMTP == null)
                return@setOnClickListener

            // Missing credential views pass null texts, and missing check boxes or radio buttons
            // count as false through == true or ?: false; for example, an absent IMAP radio button
            // gives _smtpUseImap = false.
            ViewModel().ApplySettings(_imapDomainUserName = credentialImapDomainUserName?.Text(),
                                      _useDomainUserName = credentialImapUseDomainToggle?.isChecked == true,
                                      _password = password?.Text(),
                                      _smtpAnonymous = credentialSmtpRadioAnonymous?.isChecked == true,
                                      _smtpUseImap = credentialSmtpRadioImap?.isChecked ?: false,
                                      _imapServerName = settingsIMAP!!.ServerName(),
                                      _imapServerPort = settingsIMAP!!.ServerPort(),
                                      _imapServerEncryption = settingsIMAP!!.ServerEncryption(),
                                      _smtpServerName = settingsSMTP!!.ServerName(),
                                      _smtpServerPort = settingsSMTP!!.ServerPort(),
                                      _smtpServerEncryption = settingsSMTP!!.ServerEncryption())
        }
    }

    /***View model observers configuration***/

    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()

        // Every observer gets viewLifecycleOwner, matching the lifetime of the views its callback
        // writes into.
        ViewModel().apply {
            ObserveEmailAddress(viewLifecycleOwner) { _emailAddress -> OnEmailAddressUpdate(_emailAddress) }
            // Setting the check box from the view model runs its change listener when the value
            // differs, which also enables or disables the domain user name field.
            ObserveUseDomainUserName(viewLifecycleOwner) { _on -> OnUseDomainUserNameToggle(_on) }
            ObserveDomainUserName(viewLifecycleOwner) { _domainUserName -> OnDomainUserNameUpdate(_domainUserName) }
            ObserveSMTPAnonymous(viewLifecycleOwner) { _on -> OnSMTPAnonymousUpdate(_on) }
            ObserveSMTPUseIMAP(viewLifecycleOwner) { _on -> OnSMTPUseIMAPUpdate(_on) }
            ObserveIMAPServerSettings(viewLifecycleOwner) { _settings -> OnIMAPSettingsUpdate(_settings) }
            ObserveSMTPServerSettings(viewLifecycleOwner) { _settings -> OnSMTPSettingsUpdate(_settings) }
            // State updates drive both re-enabling the inputs and showing errors after an apply.
            ObserveState(viewLifecycleOwner) { _state -> OnStateUpdate(_state) }
        }
    }

    /***View model observer callbacks***/

    private fun OnEmailAddressUpdate(_emailAddress: String?) {
        emailAddress?.text = _emailAddress
    }

    private fun OnUseDomainUserNameToggle(_on: Boolean) {
        credentialImapUseDomainToggle?.isChecked = _on
    }

    private fun OnDomainUserNameUpdate(_domainUserName: String?) {
        credentialImapDomainUserName?.Text(_domainUserName)
    }

    private fun OnSMTPAnonymousUpdate(_on: Boolean) {
        credentialSmtpRadioAnonymous?.isChecked = _on
    }

    private fun OnSMTPUseIMAPUpdate(_on: Boolean) {
        credentialSmtpRadioImap?.isChecked = _on
    }

    private fun OnIMAPSettingsUpdate(_settings: eTransportConfig?) {
        settingsIMAP?.SettingsUpdate(_settings)
    }

    private fun OnSMTPSettingsUpdate(_settings: eTransportConfig?) {
        settingsSMTP?.SettingsUpdate(_settings)
    }

    private fun OnStateUpdate(_state: eViewModelFragmentSettingsEmailAccountIMAP.eState) {
        // Runs for every state, including ones with no case below; Enabled then disables the
        // domain user name field again if its check box is unchecked.
        Enabled(true)

        when (_state) {
            // Validation states go to the single field at fault, the name or port of the IMAP or
            // SMTP server view.
            eViewModelFragmentSettingsEmailAccountIMAP.eState.UI_FAIL_IMAP_SERVER_NAME_EMPTY ->
                settingsIMAP?.ErrorServerName(eLczTokens.EmailAccountSettingsError.SERVER_NAME_EMPTY.Get())

            eViewModelFragmentSettingsEmailAccountIMAP.eState.UI_FAIL_IMAP_SERVER_PORT_EMPTY ->
                settingsIMAP?.ErrorServerPort(eLczTokens.EmailAccountSettingsError.SERVER_PORT_EMPTY.Get())

            eViewModelFragmentSettingsEmailAccountIMAP.eState.UI_FAIL_IMAP_SERVER_PORT_INVALID ->
                settingsIMAP?.ErrorServerPort(eLczTokens.EmailAccountSettingsError.SERVER_PORT_INVALID.Get())

            eViewModelFragmentSettingsEmailAccountIMAP.eState.UI_FAIL_SMTP_SERVER_NAME_EMPTY ->
                settingsSMTP?.ErrorServerName(eLczTokens.EmailAccountSettingsError.SERVER_NAME_EMPTY.Get())

            eViewModelFragmentSettingsEmailAccountIMAP.eState.UI_FAIL_SMTP_SERVER_PORT_EMPTY ->
                settingsSMTP?.ErrorServerPort(eLczTokens.EmailAccountSettingsError.SERVER_PORT_EMPTY.Get())

            eViewModelFragmentSettingsEmailAccountIMAP.eState.UI_FAIL_SMTP_SERVER_PORT_INVALID ->
                settingsSMTP?.ErrorServerPort(eLczTokens.EmailAccountSettingsError.SERVER_PORT_INVALID.Get())

            // The domain field lies in the additional settings, which are shown for its error.
            eViewModelFragmentSettingsEmailAccountIMAP.eState.UI_FAIL_DOMAIN_USERNAME_EMPTY -> {
                // Checking the switch runs its listener, which calls AdditionalOptionsToggle(true)
                // so that the field with the error becomes visible.
                additionalSettingsToggle?.isChecked = true
                credentialImapDomainUserName?.ErrorShow(eLczTokens.EmailAccountSettingsError.DOMAIN_USERNAME_EMPTY.Get())
            }

            // No field is wrong here, so the result is shown as a general alert and not as a field
            // error.
            eViewModelFragmentSettingsEmailAccountIMAP.eState.UI_NO_CHANGES ->
                eCore.ShowAlarm(eLczTokens.EmailAccountSettings.NOTHING_CHANGED.Get())

            // This state, FAIL_IMAP_PASSWORD and FAIL_SMTP_PASSWORD all show the same
            // invalid-password text on the password field.
            eViewModelFragmentSettingsEmailAccountIMAP.eState.FAIL_PASSWORD_INVALID ->
                password?.ErrorShow(eLczTokens.EmailAccountSettingsError.PASSWORD_INVALID.Get())

            // Connection-level failures go to the whole server view through ErrorUpdate, not to
            // its name or port field.
            eViewModelFragmentSettingsEmailAccountIMAP.eState.FAIL_IMAP_UNKNOWN ->
                settingsIMAP?.ErrorUpdate(eLczTokens.EmailAccountSettingsError.IMAP_SETTINGS_FAIL_UNKNOWN.Get())

            eViewModelFragmentSettingsEmailAccountIMAP.eState.FAIL_IMAP_CONNECT ->
                settingsIMAP?.ErrorUpdate(eLczTokens.EmailAccountSettingsError.IMAP_SETTINGS_FAIL_CONNECT.Get())

            eViewModelFragmentSettingsEmailAccountIMAP.eState.FAIL_IMAP_BY_SERVICE ->
                settingsIMAP?.ErrorUpdate(eLczTokens.EmailAccountSettingsError.IMAP_SETTINGS_FAIL_BY_SERVICE.Get())

            eViewModelFragmentSettingsEmailAccountIMAP.eState.FAIL_IMAP_PASSWORD ->
                password?.ErrorShow(eLczTokens.EmailAccountSettingsError.PASSWORD_INVALID.Get())

            eViewModelFragmentSettingsEmailAccountIMAP.eState.FAIL_SMTP_UNKNOWN ->
                settingsSMTP?.ErrorUpdate(eLczTokens.EmailAccountSettingsError.SMTP_SETTINGS_FAIL_UNKNOWN.Get())

            eViewModelFragmentSettingsEmailAccountIMAP.eState.FAIL_SMTP_CONNECT ->
                settingsSMTP?.ErrorUpdate(eLczTokens.EmailAccountSettingsError.SMTP_SETTINGS_FAIL_CONNECT.Get())

            eViewModelFragmentSettingsEmailAccountIMAP.eState.FAIL_SMTP_BY_SERVICE ->
                settingsSMTP?.ErrorUpdate(eLczTokens.EmailAccountSettingsError.SMTP_SETTINGS_FAIL_BY_SERVICE.Get())

            eViewModelFragmentSettingsEmailAccountIMAP.eState.FAIL_SMTP_PASSWORD ->
                password?.ErrorShow(eLczTokens.EmailAccountSettingsError.PASSWORD_INVALID.Get())

            // A storage failure is shown on the general error line through Error.
            eViewModelFragmentSettingsEmailAccountIMAP.eState.FAIL_DB_STORING ->
                Error(eLczTokens.EmailAccountSettingsError.FAIL_STORE_TO_DB.Get())

            else -> {}
        }
    }

    /***UI methods***/

    private fun AdditionalOptionsToggle(_isChecked: Boolean) {
        if (_isChecked == true) {
            // The transition must begin before the visibility changes so that they animate as a
            // fade inside the container; GONE also removes the views from the layout, so the rest
            // of it moves up.
            TransitionManager.beginDelayedTransition(credentialLayout!!, Fade(Fade.IN))
            credentialImapSectionTitle?.visibility = View.VISIBLE
            credentialImapUseDomainToggle?.visibility = View.VISIBLE
            credentialImapDomainUserName?.visibility = View.VISIBLE
            credentialSmtpSectionTitle?.visibility = View.VISIBLE
            credentialSmtpRadioGroup?.visibility = View.VISIBLE
        }
        else {
            TransitionManager.beginDelayedTransition(credentialLayout!!, Fade(Fade.OUT))
            credentialImapSectionTitle?.visibility = View.GONE
            credentialImapUseDomainToggle?.visibility = View.GONE
            credentialImapDomainUserName?.visibility = View.GONE
            credentialSmtpSectionTitle?.visibility = View.GONE
            credentialSmtpRadioGroup?.visibility = View.GONE
        }
    }

    /**
     * Clears the credential error line, the section errors of both server views and the general
     * error line before each apply.
     */
    private fun AllErrorClear() {
        ErrorViewUpdate(credentialError, null)
        settingsIMAP?.ErrorUpdate(null)
        settingsSMTP?.ErrorUpdate(null)
        Error(null)
    }

    private fun Error(_error: String?) {
        ErrorViewUpdate(error, _error)
    }

    /**
     * A null text hides the view and any other text shows it, so a cleared error takes no space in
     * the layout.
     */
    private fun ErrorViewUpdate(_errorView: TextView?, _error: String?) {
        _errorView?.apply {
            visibility = if (_error == null) View.GONE else View.VISIBLE
            text = _error
        }
    }

    /**
     * Turns every input on or off together; the domain user name field is then corrected by the
     * check below.
     */
    private fun Enabled(_on: Boolean) {
        emailAddress?.isEnabled = _on
        credentialImapUseDomainToggle?.isEnabled = _on
        credentialImapDomainUserName?.isEnabled = _on
        password?.isEnabled = _on
        credentialSmtpRadioAnonymous?.isEnabled = _on
        credentialSmtpRadioImap?.isEnabled = _on

        settingsIMAP?.isEnabled = _on
        settingsSMTP?.isEnabled = _on

        applyButton?.isEnabled = _on

        // Runs after the blanket enable above so it wins: with _on true and the check box
        // unchecked the field ends up disabled, and with a missing check box (null == false is
        // false) the field simply follows _on.
        if (credentialImapUseDomainToggle?.isChecked == false)
            credentialImapDomainUserName?.isEnabled = false
    }

    /***Lcz configuration***/

    override fun OnLczUpdate() {
        // Runs the base class localization step before this fragment sets its own texts.
        super.OnLczUpdate()

        title?.text = eLczTokens.EmailAccount.EMAIL_ACCOUNT_CREDENTIALS.Get()
        emailAddressTitle?.text = eLczTokens.General.EMAIL_ADDRESS.Get()
        credentialImapSectionTitle?.text = eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_IMAP_TITLE.Get()
        credentialImapUseDomainToggle?.text = eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_IMAP_USE_DOMAIN_TOGGLE.Get()
        // Text input layouts take their localized label through LabelUpdate and not through a text
        // property.
        credentialImapDomainUserName?.LabelUpdate(eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_IMAP_DOMAIN_USER_NAME_TITLE.Get())
        password?.LabelUpdate(eLczTokens.General.PASSWORD.Get())
        credentialSmtpSectionTitle?.text = eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_SMTP_TITLE.Get()
        credentialSmtpRadioAnonymous?.text = eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_SMTP_RADIO_ANONYMOUS.Get()
        credentialSmtpRadioImap?.text = eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_SMTP_RADIO_USE_IMAP.Get()

        additionalSettingsToggle?.text = eLczTokens.EmailAccountSettings.CONNECTION_ADDITIONAL_OPTION_TOGGLE.Get()

        settingsIMAPHeader?.text = eLczTokens.Settings.EMAIL_ACCOUNT_INCOMING_SERVER_CONFIG.Get()
        // The server views localize their own inner labels; only the section headers are set here.
        settingsIMAP?.OnLczUpdate()

        settingsSMTPHeader?.text = eLczTokens.Settings.EMAIL_ACCOUNT_OUTGOING_SERVER_CONFIG.Get()
        settingsSMTP?.OnLczUpdate()

        // The apply button label is the last localized text set here, so every visible label
        // follows the current localization.
        applyButton?.text = eLczTokens.Settings.APPLY_NEW_SETTINGS.Get()
    }
}
