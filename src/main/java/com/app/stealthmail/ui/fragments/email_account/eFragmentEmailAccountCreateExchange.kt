/*
 * Drives the form for adding an Exchange Web Services mail account. ConfigureViewControls finds
 * the views and resets them, with the server address and domain user name fields hidden behind the
 * additional settings switch. Pressing proceed locks the inputs, clears the general error line and
 * sends the four field texts to the view model's SettingsEWSUpdate. ConfigureViewModelObservers
 * writes view model values back into the fields and passes each state to OnStateUpdate, which
 * unlocks the form and shows an error on a field or on the shared error line. Each view reference
 * is nullable and used through safe calls, so a view that was not found is skipped.
 */
package com.app.stealthmail.ui.fragments.email_account

import android.view.View
import android.widget.TextView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.edit_text.eTextInputLayout
import com.app.stealthmail.ui.fragments.email_account.view_models.eViewModelFragmentEmailAccountCreateExchange
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.google.android.material.switchmaterial.SwitchMaterial

/**
 * The generic argument and constructor pair this fragment with its view model class and layout
 * resource; ViewModel() returns that view model instance.
 */
class eFragmentEmailAccountCreateExchange : eFragment<eViewModelFragmentEmailAccountCreateExchange>(eViewModelFragmentEmailAccountCreateExchange::class.java, R.layout.fragment_email_account_create_exchange)
{
    companion object
    {
        // Log tag, used only by AdditionalOptionsToggle.
        private const val TAG = "eFragmentEmailAccountCreateExchange"
        private fun fillTestValues(fragment: eFragmentEmailAccountCreateExchange) {
            // Fills the form with test account values
            fragment.email?.Text("test.user@mail.example")
            fragment.serverAddress?.Text("https://mail.example/ews/exchange.asmx")
            fragment.domainUserName?.Text("Domain\\test.user")
            fragment.password?.Text("PASSWORD_PLACEHOLDER")
        }
    }

    /**
     * The view fields stay null until ConfigureViewControls assigns them, and a failed id lookup
     * also leaves null, which is why every use goes through a safe call.
     */
    private var email: eTextInputLayout? = null
    private var type: TextView? = null
    private var typeTitle: TextView? = null
    private var serverAddress: eTextInputLayout? = null
    private var domainUserName: eTextInputLayout? = null
    private var password: eTextInputLayout? = null
    private var additionalSettingsToggle: SwitchMaterial? = null
    private var error: TextView? = null
    private var proceed: eButton? = null

    override fun ConfigureViewControls(_rootView: View) {
        super.ConfigureViewControls(_rootView)
        this.typeTitle = _rootView.findViewById(R.id.fragment_email_account_create_exchange_type_title)
        this.type = _rootView.findViewById(R.id.fragment_email_account_create_exchange_type)
        this.email = _rootView.findViewById(R.id.fragment_email_account_create_exchange_email)
        this.serverAddress = _rootView.findViewById(R.id.fragment_email_account_create_exchange_server_address)
        this.domainUserName = _rootView.findViewById(R.id.fragment_email_account_create_exchange_domain_user_name)
        this.password = _rootView.findViewById(R.id.fragment_email_account_create_exchange_password)
        this.additionalSettingsToggle = _rootView.findViewById(R.id.fragment_email_account_create_exchange_additional_settings_toggle)
        this.error = _rootView.findViewById(R.id.fragment_email_account_create_exchange_error)
        this.proceed = _rootView.findViewById(R.id.fragment_email_account_create_exchange_proceed)
        // The form starts enabled, with the optional fields collapsed and no field or general
        // error shown.
        this.Enabled(true)
        this.AdditionalOptionsToggle(false)
        this.email?.ErrorHide()
        this.serverAddress?.ErrorHide()
        this.domainUserName?.ErrorHide()
        this.password?.ErrorHide()
        this.Error(null)
        // AdditionalOptionsToggle sets isChecked again, but the value already matches here, and
        // CompoundButton only notifies listeners on a real change, so this does not loop.
        this.additionalSettingsToggle?.setOnCheckedChangeListener { _, _isChecked -> this.AdditionalOptionsToggle(_isChecked) }
        // The inputs stay disabled until the next state arrives, because OnStateUpdate re-enables
        // them on every state; this blocks a second submit while a request is pending.
        this.proceed?.setOnClickListener {
            this.Enabled(false)
            this.Error(null)
            // The server address and domain user name texts are sent even when the switch has
            // collapsed those fields, since GONE only hides them.
            this.ViewModel().SettingsEWSUpdate(this.email?.Text(), this.serverAddress?.Text(), this.domainUserName?.Text(), this.password?.Text())
        }
        this.email?.KeyboardShow()
    }

    /**
     * Each observer is bound to the view lifecycle, so callbacks stop once the fragment's view is
     * destroyed.
     */
    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()
        val viewModel = this.ViewModel()
        val viewLifecycleOwner = this.viewLifecycleOwner
        viewModel.ObserveEmailAddress(viewLifecycleOwner) { _emailAddress -> this.OnEmailAddressUpdate(_emailAddress) }
        viewModel.ObserveServerURL(viewLifecycleOwner) { _serverURL -> this.OnServerURLUpdate(_serverURL) }
        viewModel.ObserveDomainUserName(viewLifecycleOwner) { _domainUserName -> this.OnDomainUserNameUpdate(_domainUserName) }
        viewModel.ObservePassword(viewLifecycleOwner) { _password -> this.OnPasswordUpdate(_password) }
        viewModel.ObserveError(viewLifecycleOwner) { _error -> this.OnErrorUpdate(_error) }
        viewModel.ObserveState(viewLifecycleOwner) { _state -> this.OnStateUpdate(_state) }
    }

    /**
     * These callbacks copy view model values into the inputs, so the fields show whatever the view
     * model holds, including the results of its own changes.
     */
    private fun OnEmailAddressUpdate(_emailAddress: String?) { this.email?.Text(_emailAddress) }
    private fun OnServerURLUpdate(_serverURL: String?) { this.serverAddress?.Text(_serverURL) }
    private fun OnDomainUserNameUpdate(_domainUserName: String?) { this.domainUserName?.Text(_domainUserName) }
    private fun OnPasswordUpdate(_password: String?) { this.password?.Text(_password) }
    private fun OnErrorUpdate(_error: String?) { this.Error(_error) }
    /**
     * Enabled(true) runs before the branch, so states that fall into the empty else also unlock
     * the form.
     */
    private fun OnStateUpdate(_state: eViewModelFragmentEmailAccountCreateExchange.eState) {
        this.Enabled(true)
        when (_state) {
            // Field-level failures put the message under the field concerned and return keyboard
            // focus to it.
            eViewModelFragmentEmailAccountCreateExchange.eState.UI_FAIL_EMAIL_ADDRESS_EMPTY -> {
                this.email?.let { email ->
                    email.ErrorShow(eLczTokens.EmailAccountCreate.ERROR_EMAIL_ADDRESS_EMPTY.Get())
                    email.KeyboardShow()
                }
            }
            eViewModelFragmentEmailAccountCreateExchange.eState.UI_FAIL_EMAIL_ADDRESS_INVALID -> {
                this.email?.let { email ->
                    email.ErrorShow(eLczTokens.EmailAccountCreate.ERROR_EMAIL_ADDRESS_INVALID.Get())
                    email.KeyboardShow()
                }
            }
            eViewModelFragmentEmailAccountCreateExchange.eState.UI_FAIL_PASSWORD_EMPTY -> {
                this.password?.let { password ->
                    password.ErrorShow(eLczTokens.Error.WRONG_PASSWORD_EMPTY.Get())
                    password.KeyboardShow()
                }
            }
            // The server address field may be collapsed, so the switch is opened first. post
            // queues the error and focus on the view's message queue to run after this handler
            // returns, once the field has already been set to VISIBLE.
            eViewModelFragmentEmailAccountCreateExchange.eState.WAIT_SERVER_URL -> {
                this.additionalSettingsToggle?.let { additionalSettingsToggle ->
                    if (!additionalSettingsToggle.isChecked) {
                        this.AdditionalOptionsToggle(true)
                    }
                }
                this.serverAddress?.let { serverAddress ->
                    serverAddress.post {
                        serverAddress.ErrorShow(eLczTokens.Error.EWS_ACCOUNT_CREATE_URL_REQUIRED.Get())
                        serverAddress.KeyboardShow()
                    }
                }
            }
            // Uses the same expand-then-post sequence as WAIT_SERVER_URL, but shows the invalid
            // URL message instead of the URL required one.
            eViewModelFragmentEmailAccountCreateExchange.eState.UI_FAIL_EWS_URL_EMPTY -> {
                this.additionalSettingsToggle?.let { additionalSettingsToggle ->
                    if (!additionalSettingsToggle.isChecked) {
                        this.AdditionalOptionsToggle(true)
                    }
                }
                this.serverAddress?.let { serverAddress ->
                    serverAddress.post {
                        serverAddress.ErrorShow(eLczTokens.EmailAccountSettingsError.EWS_FAIL_URL_INVALID.Get())
                        serverAddress.KeyboardShow()
                    }
                }

            }
            // Connection and account failures are not tied to one field, so they go to the shared
            // error line under the form.
            eViewModelFragmentEmailAccountCreateExchange.eState.FAIL_CONNECT_BY_UNKNOWN -> this.Error(eLczTokens.EmailAccountSettingsError.EWS_FAIL_UNKNOWN.Get())
            eViewModelFragmentEmailAccountCreateExchange.eState.FAIL_CONNECT_BY_CONNECT -> this.Error(eLczTokens.EmailAccountSettingsError.EWS_FAIL_CONNECT.Get())
            eViewModelFragmentEmailAccountCreateExchange.eState.FAIL_CONNECT_BY_SERVICE -> this.Error(eLczTokens.EmailAccountSettingsError.EWS_FAIL_BY_SERVICE.Get())
            eViewModelFragmentEmailAccountCreateExchange.eState.FAIL_CONNECT_VALID_NAME_OR_PASSWORD -> this.Error(eLczTokens.EmailAccountSettingsError.EWS_FAIL_LOGIN_INVALID.Get())
            eViewModelFragmentEmailAccountCreateExchange.eState.FAIL_EMAIL_ALREADY_EXIST -> this.Error(eLczTokens.EmailAccountSettingsError.EMAIL_ACCOUNT_CREATE_FAIL_ALREADY_EXIST.Get())
            else -> {}
        }
    }

    /**
     * Null hides the error line with GONE so it takes no space. Any non-null text shows it:
     * Error("") leaves the line visible but blank.
     */
    private fun Error(_error: String?) {
        this.error?.let { error ->
            error.text = _error
            error.visibility = when {
                _error != null -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    /**
     * Keeps the switch and the two optional fields in sync whether called from code or from the
     * switch listener. Hiding uses GONE and does not clear the fields' text.
     */
    private fun AdditionalOptionsToggle(_isChecked: Boolean) {
        eLog.DEBUG(TAG, "[AdditionalOptionsToggle] _isChecked/$_isChecked")
        this.additionalSettingsToggle?.isChecked = _isChecked
        when {
            _isChecked -> {
                this.serverAddress?.visibility = View.VISIBLE
                this.domainUserName?.visibility = View.VISIBLE
            }
            else -> {
                this.serverAddress?.visibility = View.GONE
                this.domainUserName?.visibility = View.GONE
            }
        }
    }

    /**
     * The additional settings switch is not disabled here, so it can still be flipped while a
     * request is pending.
     */
    private fun Enabled(_on: Boolean) {
        this.email?.isEnabled = _on
        this.serverAddress?.isEnabled = _on
        this.domainUserName?.isEnabled = _on
        this.password?.isEnabled = _on
        this.proceed?.isEnabled = _on
    }

    /**
     * Sets every label from localization tokens on each update, except the connection type name,
     * which stays the same fixed string in every language.
     */
    override fun OnLczUpdate() {
        super.OnLczUpdate()
        this.typeTitle?.text = eLczTokens.EmailAccountSettings.EWS_CONNECTION_TYPE.Get()
        this.type?.text = "Microsoft Exchange Web Service(EWS)"
        this.email?.LabelUpdate(eLczTokens.EmailAccountSettings.EWS_CONNECTION_EMAIL.Get())
        this.serverAddress?.LabelUpdate(eLczTokens.EmailAccountSettings.EWS_CONNECTION_SERVER_ADDRESS.Get())
        this.domainUserName?.LabelUpdate(eLczTokens.EmailAccountSettings.EWS_CONNECTION_DOMAIN.Get())
        this.password?.LabelUpdate(eLczTokens.EmailAccountSettings.EWS_CONNECTION_PASSWORD.Get())
        this.additionalSettingsToggle?.setText(eLczTokens.EmailAccountSettings.EWS_CONNECTION_ADDITIONAL_SETTINGS.Get())
        this.proceed?.setText(eLczTokens.General.PROCEED.Get())
    }
}
