/*
 * Shows the settings screen for one account and keeps it in step with a view model. Views are
 * looked up in ConfigureViewControls, labels come from localization tokens, and base-class
 * callbacks fill in the email address, account, account type and mode. A state observer drives two
 * switches: whether the authorization prompt is shown, and whether the change-password and remove
 * buttons are enabled. Tapping authorize disables those buttons and asks the view model to
 * authorize; the next state update decides whether they come back. Every view reference is
 * nullable, so an update for a view absent from the layout does nothing.
 */
package com.app.stealthmail.ui.fragments.sm_account

import android.view.View
import android.widget.TextView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountServiceMode
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountType
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.settings.sm_account.aSMAccountPasswordChange
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.sm_account.eSMAccountView
import com.app.stealthmail.ui.dialogs.eDialogFragmentAlertRDAccountDeleteConfirmation
import com.app.stealthmail.ui.fragments.generic.eFragmentWithSMAccount
import com.app.stealthmail.ui.fragments.sm_account.view_models.eViewModelFragmentSMAccountSettings
import com.app.stealthmail.ui.fragments.sm_account.view_models.eViewModelFragmentSMAccountSettings.eState

/**
 * The base class gets the view model class and layout resource, and supplies emailAddress,
 * smAccountServiceName, smAccountType and smAccountMode used below.
 */
class eFragmentSMAccountSettings :
    eFragmentWithSMAccount<eViewModelFragmentSMAccountSettings>(
        eViewModelFragmentSMAccountSettings::class.java,
        R.layout.fragment_sm_account_settings,
    ) {

    companion object {
        private const val TAG =
            "eFragmentSMAccountSettings"
    }

    /**
     * The warning and button together form the authorization prompt; both are made visible only in
     * the LOGGED_OUT state.
     */
    private var authRequestWarning: TextView? = null;
    private var authRequestButton: eButton? = null;

    private var emailAddressTitleView: TextView? = null;
    private var emailAddressView: TextView? = null;
    private var serviceNameTitleView: TextView? = null;
    private var smAccountView: eSMAccountView? = null;
    private var smAccountTypeTitleView: TextView? = null;
    private var smAccountTypeView: TextView? = null;
    private var readOnlyModeDescriptionLabel: TextView? = null;

    /**
     * Both buttons are toggled together by Enabled and are turned on only in the AUTHORIZED state.
     */
    private var changePasswordButton: eButton? = null;
    private var removeButton: eButton? = null;

    /**
     * Each lookup is cast to a nullable type, so an id missing from the layout leaves the field
     * null and later updates skip that view.
     */
    override fun ConfigureViewControls(_rootView: View) {
        super.ConfigureViewControls(_rootView)

        this.authRequestWarning =
            (_rootView.findViewById(R.id.fragment_sm_account_settings_sm_logged_out_title) as TextView?);
        this.authRequestButton =
            (_rootView.findViewById(R.id.fragment_sm_account_settings_sm_authorize) as eButton?);

        this.readOnlyModeDescriptionLabel =
            (_rootView.findViewById(R.id.fragment_sm_account_settings_read_only_mode_description) as TextView?);

        this.emailAddressTitleView =
            (_rootView.findViewById(R.id.fragment_sm_account_settings_email_address_title) as TextView?);
        this.emailAddressView =
            (_rootView.findViewById(R.id.fragment_sm_account_settings_email_address) as TextView?);

        this.serviceNameTitleView =
            (_rootView.findViewById(R.id.fragment_sm_account_settings_service_name_title) as TextView?);
        this.smAccountView =
            (_rootView.findViewById(R.id.fragment_sm_account_settings_sm_account) as eSMAccountView?);

        this.smAccountTypeTitleView =
            (_rootView.findViewById(R.id.fragment_sm_account_settings_account_type_title) as TextView?);
        this.smAccountTypeView =
            (_rootView.findViewById(R.id.fragment_sm_account_settings_account_type) as TextView?);

        this.changePasswordButton =
            (_rootView.findViewById(R.id.fragment_sm_account_settings_password_change) as eButton?);

        this.removeButton =
            (_rootView.findViewById(R.id.fragment_sm_account_settings_delete) as eButton?);

        // Hidden until the account mode is known
        this.readOnlyModeDescriptionLabel?.visibility = View.GONE;

        // The password change screen is opened only when both the address and the service name are
        // known; otherwise the tap does nothing.
        this.changePasswordButton?.setOnClickListener {
            if (this.emailAddress != null && this.smAccountServiceName != null) {
                aSMAccountPasswordChange.Start(
                    requireContext(),
                    this.emailAddress!!,
                    this.smAccountServiceName!!,
                );
            }
        }
        // Removal does not happen here directly; it goes through a confirmation dialog shown in
        // the child fragment manager without a tag.
        this.removeButton?.setOnClickListener {
            eDialogFragmentAlertRDAccountDeleteConfirmation
                .NewInstance()
                .show(childFragmentManager, null);
        }


        // Disabling the buttons first stops change or removal while authorization runs; they are
        // enabled again only when a later state is AUTHORIZED.
        this.authRequestButton?.setOnClickListener {
            eLog.DEBUG(TAG, "[Click] authRequestButton");
            this.Enabled(false)
            this.ViewModel().SMAccountAuthorize();
        }
        // The prompt starts hidden and appears only when the observed state is LOGGED_OUT.
        this.AuthorizationRequestEnabled(false);
    }

    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers();
        eLog.DEBUG(TAG, "[ConfigureViewModelObservers]")

        // Binding to viewLifecycleOwner stops state delivery once the view is destroyed, so
        // OnStateUpdate never writes to views from an old view.
        this.ViewModel().ObserveState(viewLifecycleOwner) { OnStateUpdate(it) };
    }

    override fun OnEmailAddressUpdated() {
        super.OnEmailAddressUpdated()

        this.emailAddressView?.text = this.emailAddress;
    }

    override fun OnSMAccountUpdated(_smAccount: eSMAccount) {
        super.OnSMAccountUpdated(_smAccount)

        smAccountView?.ArrowRightEnabled(false);
        smAccountView?.SMAccountUpdate(_smAccount);
    }

    override fun OnSMAccountTypeUpdated() {
        super.OnSMAccountTypeUpdated()

        // The when covers all three types with no else, so adding a type value makes this fail to
        // compile until it is handled.
        smAccountTypeView?.text = when (this.smAccountType) {
            eRDAccountType.EXTERNAL -> eLczTokens.RDAccount.EXTERNAL.Get()
            eRDAccountType.INTERNAL -> eLczTokens.RDAccount.INTERNAL.Get()
            eRDAccountType.RESOLVING -> eLczTokens.RDAccount.TYPE_UNRESOLVED.Get()
        }
    }

    override fun OnSMAccountModeUpdated() {
        super.OnSMAccountModeUpdated()

        // UNKNOWN is handled like READ_ONLY, so the read-only description stays visible unless the
        // mode is confirmed READ_WRITE.
        when (this.smAccountMode) {
            eRDAccountServiceMode.UNKNOWN,
            eRDAccountServiceMode.READ_ONLY -> this.readOnlyModeDescriptionLabel?.visibility = View.VISIBLE;
            eRDAccountServiceMode.READ_WRITE -> this.readOnlyModeDescriptionLabel?.visibility = View.GONE;
        }
    }

    private fun OnStateUpdate(_state: eViewModelFragmentSMAccountSettings.eState) {
        eLog.DEBUG(TAG, "[OnStateUpdate] _state/$_state");

        // AUTHORIZED hides the prompt and enables the buttons; RECONNECTING hides the prompt and
        // disables them; LOGGED_OUT shows the prompt and disables them.
        when (_state) {
            eState.AUTHORIZED -> {
                this.AuthorizationRequestEnabled(false)
                this.Enabled(true)
            }
            eState.RECONNECTING -> {
                this.AuthorizationRequestEnabled(false);
                this.Enabled(false);
            }
            eState.LOGGED_OUT -> {
                this.AuthorizationRequestEnabled(true);
                this.Enabled(false);
            }
        }
    }

    /**
     * Warning and button share one visibility, so the prompt is either fully shown or fully gone.
     */
    private fun AuthorizationRequestEnabled(_on: Boolean) {
        this.authRequestWarning?.visibility = if (_on) View.VISIBLE else View.GONE
        this.authRequestButton?.visibility = if (_on) View.VISIBLE else View.GONE
    }

    private fun Enabled(_on: Boolean) {
        this.changePasswordButton?.isEnabled = _on;
        this.removeButton?.isEnabled = _on;
    }


    /**
     * Sets every fixed label and button text from the current localization, so a language change
     * updates them in place; the values shown beside the titles are set by the update callbacks.
     */
    override fun OnLczUpdate() {
        super.OnLczUpdate()

        this.authRequestWarning?.text =
            eLczTokens.RDAccount.SETTINGS_AUTHORIZATION_REQUEST_DESCRIPTION.Get();
        this.authRequestButton?.text =
            eLczTokens.RDAccount.SETTINGS_AUTHORIZATION_REQUEST_BUTTON.Get();

        this.readOnlyModeDescriptionLabel?.text =
            eLczTokens.Settings.RD_ACCOUNT_READ_ONLY_MODE_DESCRIPTION.Get();

        this.emailAddressTitleView?.text =
            eLczTokens.EmailAccount.EMAIL_ACCOUNT.Get();
        this.serviceNameTitleView?.text =
            eLczTokens.RDAccount.RD_PROVIDER.Get();
        this.smAccountTypeTitleView?.text =
            eLczTokens.RDAccount.RD_ACC_TYPE.Get();

        this.changePasswordButton?.text =
            eLczTokens.Settings.CHANGE_ACC_PASSWORD.Get();
        this.removeButton?.text =
            eLczTokens.Settings.REMOVE_RD_ACC.Get();



    }

}
