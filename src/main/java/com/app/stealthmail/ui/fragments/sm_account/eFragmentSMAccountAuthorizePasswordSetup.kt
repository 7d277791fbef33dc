/*
 * Drives the step where a new password is chosen and confirmed for the chosen account. It binds
 * the layout, sends both typed texts to the view model's PasswordSetup on proceed, and maps three
 * error streams plus a restart flag back onto the form. A click locks the two password fields and
 * the proceed button, hides the warning and resets the button to its continue look. Field errors
 * unlock the form and mark the matching input. A general error keeps the form locked and shows its
 * text in the warning view.
 */
package com.app.stealthmail.ui.fragments.sm_account

import android.view.View
import android.widget.TextView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.edit_text.eTextInputLayout
import com.app.stealthmail.ui.custom_views.sm_account.eSMAccountView
import com.app.stealthmail.ui.fragments.generic.eFragmentWithSMAccount
import com.app.stealthmail.ui.fragments.sm_account.view_models.eViewModelFragmentSMAccountAuthorizePasswordSetup

class eFragmentSMAccountAuthorizePasswordSetup : eFragmentWithSMAccount<eViewModelFragmentSMAccountAuthorizePasswordSetup>(eViewModelFragmentSMAccountAuthorizePasswordSetup::class.java, R.layout.fragment_sm_account_authorize_password_set)
{
    /**
     * Has to run before the other handlers can act, because every view field is null until it is
     * looked up here.
     */
    override fun ConfigureViewControls(_rootView: View)
    {
        super.ConfigureViewControls(_rootView)
        titleView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_set_title)
        warningView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_set_warning)
        passwordView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_set_password)
        passwordConfirmView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_set_password_confirm)
        patternView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_set_pattern)
        emailAddressTitleView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_set_email_address_title)
        emailAddressView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_set_email_address)
        serviceNameTitleView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_set_service_name_title)
        smAccountView = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_set_sm_account)
        proceedButton = _rootView.findViewById(R.id.fragment_sm_account_authorize_password_set_proceed)
        // Starting state: inputs unlocked, warning hidden and emptied, proceed in its continue
        // form, no errors on either password field, and the keyboard on the first one.
        Enabled(true)
        WarningTextUpdate(null)
        OnRestartRequest(false)
        passwordView?.let { view ->
            view.ErrorHide()
            view.KeyboardShow()
        }
        passwordConfirmView?.let { view -> view.ErrorHide() }
        // Locks the form before calling the view model so a second tap cannot submit twice; null
        // is passed for a field whose view was not found. The old warning is cleared so a stale
        // general error does not sit beside the new result.
        proceedButton?.setOnClickListener {
            Enabled(false)
            WarningTextUpdate(null)
            OnRestartRequest(false)
            ViewModel().PasswordSetup(passwordView?.Text(), passwordConfirmView?.Text())
        }
    }

    override fun ConfigureViewModelObservers()
    {
        super.ConfigureViewModelObservers()
        val viewModel = ViewModel()
        viewModel.ObservePasswordError(viewLifecycleOwner) { error: String? ->
            OnPasswordErrorUpdate(error)
        }
        viewModel.ObservePasswordConfirmError(viewLifecycleOwner) {
            error: String? -> OnPasswordConfirmErrorUpdate(error)
        }
        viewModel.ObserveGeneralError(viewLifecycleOwner) {
            error: String? -> OnGeneralErrorUpdate(error)
        }
        // Unlike the error streams, the restart value arrives as a non-null Boolean and is passed
        // on unchanged.
        viewModel.ObserveRestartRequest(viewLifecycleOwner) {
            on: Boolean -> OnRestartRequest(on)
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
            view.SMAccountUpdate(_smAccount)
            view.ArrowRightEnabled(false)
        }
    }

    /**
     * Both field callbacks unlock the whole form whether the error is set or cleared, so any reply
     * on either stream ends the lock taken on click. If this stream posts null and the confirm
     * stream posts a message, the first field is cleared, the second shows the message, and the
     * form is editable again.
     */
    private fun OnPasswordErrorUpdate(_error: String?)
    {
        Enabled(true)
        if(_error == null) {
            passwordView?.let { view -> view.ErrorHide() }
        } else {
            passwordView?.let { view -> view.ErrorShow(_error) }
        }
    }

    private fun OnPasswordConfirmErrorUpdate(_error: String?)
    {
        Enabled(true)
        if(_error == null) {
            passwordConfirmView?.let { view -> view.ErrorHide() }
        } else {
            passwordConfirmView?.let { view -> view.ErrorShow(_error) }
        }
    }

    /**
     * A null general error is ignored, so the warning stays until the next click clears it. A
     * non-null one locks the inputs and the proceed button. Neither this handler nor the restart
     * handler unlocks them; only a later field-error callback does.
     */
    private fun OnGeneralErrorUpdate(_error: String?)
    {
        eLog.DEBUG(TAG, "[OnGeneralErrorUpdate]")
        if(_error != null) {
            Enabled(false)
            WarningTextUpdate(_error)
        }
    }

    /**
     * true gives the restart label with the retry icon, false the continue label with the next
     * icon. It is called with false on each click so a restart look does not linger.
     */
    private fun OnRestartRequest(_on: Boolean)
    {
        eLog.DEBUG(TAG, "[OnRestartRequest] _on/$_on")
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
     * Only the two password fields and proceed are toggled; the account card and the text views
     * are never touched.
     */
    private fun Enabled(_on: Boolean)
    {
        passwordView?.let { view -> view.isEnabled = _on }
        passwordConfirmView?.let { view -> view.isEnabled = _on }
        proceedButton?.let { button -> button.isEnabled = _on }
    }

    /**
     * Null hides the warning and empties its text, so old text cannot reappear if the view is
     * shown again; any other string is shown as it is.
     */
    private fun WarningTextUpdate(_warning: String?)
    {
        warningView?.let { view ->
            if(_warning == null) {
                view.visibility = View.GONE
                view.text = null
            } else {
                view.visibility = View.VISIBLE
                view.text = _warning
            }
        }
    }

    /**
     * Proceed reads PROCEED after this runs, but OnRestartRequest overwrites it with CONTINUE or
     * RESTART, so the later of the two calls decides the label.
     */
    override fun OnLczUpdate()
    {
        super.OnLczUpdate()
        titleView?.let { view -> view.text = eLczTokens.RDAccount.VERIFICATION_STEP_2.Get() }
        passwordView?.let { view -> view.LabelUpdate(eLczTokens.General.PASSWORD.Get()) }
        passwordConfirmView?.let { view -> view.LabelUpdate(eLczTokens.General.NEW_PASSWORD_CONFIRM.Get()) }
        patternView?.let { view -> view.text = eLczTokens.General.PASSWORD_PATTERN.Get() }
        emailAddressTitleView?.let { view -> view.text = eLczTokens.General.EMAIL_ADDRESS.Get() }
        serviceNameTitleView?.let { view -> view.text = eLczTokens.RDAccount.RD_ACCOUNT_CREATE_COMPANY_DOMAIN.Get() }
        proceedButton?.let { button -> button.text = eLczTokens.General.PROCEED.Get() }
    }

    /**
     * View references stay null until ConfigureViewControls binds them; every use goes through
     * ?.let.
     */
    private var titleView: TextView? = null
    private var passwordView: eTextInputLayout? = null
    private var passwordConfirmView: eTextInputLayout? = null
    private var patternView: TextView? = null
    private var emailAddressTitleView: TextView? = null
    private var emailAddressView: TextView? = null
    private var serviceNameTitleView: TextView? = null
    private var smAccountView: eSMAccountView? = null
    private var warningView: TextView? = null
    private var proceedButton: eButton? = null

    companion object
    {
        // Tag passed to eLog.DEBUG by the general-error and restart handlers.
        private const val TAG = "eFragmentSMAccountAuthorizePasswordSetup"
    }
}
