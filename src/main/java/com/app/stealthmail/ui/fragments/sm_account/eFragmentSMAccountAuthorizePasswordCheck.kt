/*
 * Drives a password-entry step for an already chosen account. It binds the layout's views,
 * forwards the typed password or a restore request to the view model, and shows the model's
 * replies in the form. Each click locks every input and resets the proceed button's label. The
 * controls come back only when the view model posts a try error or a warning, because those two
 * callbacks are the only callers of Enabled(true). The restart flag switches the proceed button
 * between its continue and restart looks, and the registration flag hides the forgot-password
 * button.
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
import com.app.stealthmail.ui.fragments.sm_account.view_models.eViewModelFragmentSMAccountAuthorizePasswordCheck

class eFragmentSMAccountAuthorizePasswordCheck : eFragmentWithSMAccount<eViewModelFragmentSMAccountAuthorizePasswordCheck>(eViewModelFragmentSMAccountAuthorizePasswordCheck::class.java, R.layout.fragment_sm_account_authorize_password_check)
{
    /**
     * Must run before the other methods here can do anything, because every view field stays null
     * until it is looked up. All later uses go through ?.let, so calls made before this one do
     * nothing.
     */
    override fun ConfigureViewControls(_rootView: View)
    {
        super.ConfigureViewControls(_rootView)
        titleView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_check_title)
        passwordView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_check_password)
        emailAddressTitleView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_check_email_address_title)
        emailAddressView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_check_email_address)
        serviceNameTitleView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_check_service_name_title)
        smAccountView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_check_sm_account)
        warningView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_check_warning)
        proceedButton = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_check_proceed)
        forgotButton = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_check_forgot)
        // Starting state: inputs unlocked, proceed in its continue form with the next icon, no
        // leftover password error, and the keyboard open on the password field.
        Enabled(true)
        OnRestartRequest(false)
        passwordView?.let { view ->
            view.ErrorHide()
            view.KeyboardShow()
        }
        proceedButton?.setOnClickListener(View.OnClickListener {
            // Locking first keeps a second tap from sending a duplicate check while the view model
            // works; only the try error or warning callback unlocks again. passwordView?.Text()
            // passes null if the password view was not found.
            Enabled(false)
            OnRestartRequest(false)
            ViewModel().PasswordCheck(passwordView?.Text())
        })
        forgotButton?.setOnClickListener(View.OnClickListener {
            // Same lock-and-reset pattern as proceed, but asks the view model to start password
            // recovery instead of checking the typed text.
            Enabled(false)
            OnRestartRequest(false)
            ViewModel().PasswordRestore()
        })
    }

    override fun ConfigureViewModelObservers()
    {
        super.ConfigureViewModelObservers()
        val viewModel = ViewModel()
        viewModel.ObserveTryError(viewLifecycleOwner) {
            error: String? -> OnTryErrorUpdate(error)
        }
        viewModel.ObserveWarning(viewLifecycleOwner) { warning: String? ->
            OnWarningUpdate(warning)
        }
        // A null restart or registration value counts as false through the == true comparison.
        viewModel.ObserveRestartRequest(viewLifecycleOwner) {
            restartReq: Boolean? -> OnRestartRequest(restartReq == true)
        }
        viewModel.ObserveIsRegistration(viewLifecycleOwner) {
            isRegistration: Boolean? -> OnIsRegistrationUpdate(isRegistration == true)
        }
    }

    override fun OnEmailAddressUpdated()
    {
        super.OnEmailAddressUpdated()
        emailAddressView?.let { view ->
            view.text = emailAddress
        }
    }

    override fun OnSMAccountUpdated(_smAccount: eSMAccount)
    {
        super.OnSMAccountUpdated(_smAccount)
        smAccountView?.let { view ->
            view.ArrowRightEnabled(false)
            view.SMAccountUpdate(_smAccount)
        }
    }

    /**
     * Any try result unlocks the form. A null error clears the field message. A non-null one is
     * shown on the password field, and the keyboard is reopened so the user can retype at once.
     */
    private fun OnTryErrorUpdate(_error: String?)
    {
        Enabled(true)
        passwordView?.let { view ->
            if(_error == null)
                view.ErrorHide()
            else {
                view.ErrorShow(_error)
                view.KeyboardShow()
            }
        }
    }

    private fun OnWarningUpdate(_warning: String?)
    {
        // Unlocking must come before the forgot button is disabled; in the reverse order
        // Enabled(true) would turn forgot back on. A non-null warning keeps forgot disabled until
        // the next Enabled(true). If warningView is null, forgot is not disabled at all.
        Enabled(true)
        warningView?.let { view ->
            if(_warning == null)
                view.visibility = View.GONE
            else {
                view.visibility = View.VISIBLE
                view.text = _warning
                forgotButton?.let { button ->
                    button.isEnabled = false
                }
            }
        }
    }

    /**
     * true gives the restart label with the retry icon, false the continue label with the next
     * icon. It is also called with false on every click, so a restart look never carries over into
     * a new attempt.
     */
    private fun OnRestartRequest(_on: Boolean)
    {
        proceedButton?.let { button ->
            if(_on) {
                button.text = eLczTokens.General.RESTART.Get()
                button.SetStartDrawable(R.drawable.ic_retry)
            } else {
                button.text = eLczTokens.General.CONTINUE.Get()
                button.SetStartDrawable(R.drawable.ic_next)
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no space during registration. A null
     * flag has already become false, so the button shows.
     */
    private fun OnIsRegistrationUpdate(_isRegistration: Boolean)
    {
        forgotButton?.let { button ->
            button.visibility = if(_isRegistration) View.GONE else View.VISIBLE
        }
    }

    /**
     * Toggles every input and both buttons together; the title and warning views are left as they
     * are.
     */
    private fun Enabled(_on: Boolean)
    {
        passwordView?.let { view -> view.isEnabled = _on }
        emailAddressTitleView?.let { view -> view.isEnabled = _on }
        emailAddressView?.let { view -> view.isEnabled = _on }
        serviceNameTitleView?.let { view -> view.isEnabled = _on }
        smAccountView?.let { view -> view.isEnabled = _on }
        proceedButton?.let { button -> button.isEnabled = _on }
        forgotButton?.let { button -> button.isEnabled = _on }
    }

    /**
     * Proceed gets the PROCEED label here, while OnRestartRequest sets CONTINUE or RESTART, so
     * whichever of the two runs later decides what the button reads.
     */
    override fun OnLczUpdate()
    {
        super.OnLczUpdate()
        titleView?.let { view ->
            view.text = eLczTokens.RDAccount.AUTH_ACC.Get()
        }
        passwordView?.let { view ->
            view.LabelUpdate(eLczTokens.General.PASSWORD.Get())
        }
        emailAddressTitleView?.let { view ->
            view.text = eLczTokens.General.EMAIL_ADDRESS.Get()
        }
        serviceNameTitleView?.let { view ->
            view.text = eLczTokens.RDAccount.RD_ACCOUNT_CREATE_COMPANY_DOMAIN.Get()
        }
        proceedButton?.let { button ->
            button.text = eLczTokens.General.PROCEED.Get()
        }
        forgotButton?.let { button ->
            button.text = eLczTokens.General.FORGOT_PASSWORD.Get()
        }
    }

    /**
     * Each view reference is null until ConfigureViewControls fills it.
     */
    private var titleView: TextView? = null
    private var passwordView: eTextInputLayout? = null
    private var emailAddressTitleView: TextView? = null
    private var emailAddressView: TextView? = null
    private var serviceNameTitleView: TextView? = null
    private var smAccountView: eSMAccountView? = null
    private var warningView: TextView? = null
    private var proceedButton: eButton? = null
    private var forgotButton: eButton? = null

    companion object
    {
        private const val TAG = "eFragmentSMAccountAuthorizePasswordCheck"
    }
}
