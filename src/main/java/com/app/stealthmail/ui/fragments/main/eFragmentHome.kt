/*
 * The home screen decides whether composing a new secure email is allowed. ConfigureViewControls
 * caches four views. Every OnResume then counts the resolved service accounts across all email
 * accounts, and which of them are read-only, to enable the compose button or to show why it is
 * disabled. OnLczUpdate fills the title, subtitle and button label with localized text. Each
 * cached view is nullable, and every use checks it first.
 */
package com.app.stealthmail.ui.fragments.main

import android.view.View
import android.widget.TextView
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountType
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderType
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.activities.email.email_sender.aEmailSender
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.view_models.fragments.eViewModelFragmentHome

class eFragmentHome : eFragment<eViewModelFragmentHome>(
    eViewModelFragmentHome::class.java,
    R.layout.fragment_accounts)
{
    //region Properties
    private var title: TextView? = null;
    private var subTitle: TextView? = null;
    /**
     * Shown only when composing is blocked, holding the reason; otherwise made INVISIBLE.
     */
    private var emailComposeDisabledReason: TextView? = null;
    private var emailComposeButton: eButton? = null;
    //endregion

    //region Protected methods
    override fun ConfigureViewControls(_rootView: View) {
        super.ConfigureViewControls(_rootView);

        // Configuring
        title = _rootView.findViewById<TextView?>(R.id.fragment_home_title);
        subTitle = _rootView.findViewById<TextView?>(R.id.fragment_home_subtitle);
        emailComposeButton = _rootView.findViewById<eButton?>(R.id.fragment_home_create_email_button);
        emailComposeDisabledReason = _rootView.findViewById<TextView?>(
            R.id.fragment_home_compose_email_disabled_reason);
    }
    //endregion

    //region Lifecycle methods
    override fun OnResume(){
        super.OnResume();

        // Checking
        if(eCore.Get().AccountsControl().EmailAccounts().isEmpty()) {
            if(null != emailComposeButton) emailComposeButton!!.isEnabled = false;
            if(null != emailComposeDisabledReason) {
                emailComposeDisabledReason!!.visibility = View.VISIBLE;
                emailComposeDisabledReason!!.text = eLczTokens.Error.
                    ERROR_COMPOSE_EMAIL_EMAIL_ACCOUNT_NOT_EXIST.Get();
            }
            return;
        }

        // Searching
        var exist: Int = 0;
        var readOnly: Int = 0;
        for(emailAccount: eEmailAccount in eCore.Get().AccountsControl().EmailAccounts())
            for(rdAccount: eSMAccount in emailAccount.SMAccounts())
                if(eRDAccountType.RESOLVING != rdAccount.AccountType()){
                    ++exist;
                    if(rdAccount.IsReadOnly()) ++readOnly;
                }

        eLog.DEBUG("eFragmentHome","[OnResume]");

        // Is it possible to compose letters?
        if(exist - readOnly == 0) {
            if (null != emailComposeButton) emailComposeButton!!.isEnabled = false;
            if (null != emailComposeDisabledReason) {
                emailComposeDisabledReason!!.visibility = View.VISIBLE;
                // readOnly 0 here means no resolved account exists, so the "not exist" reason is
                // shown; otherwise every resolved account is read-only.
                emailComposeDisabledReason!!.text = if (readOnly == 0) eLczTokens.Error.
                    ERROR_COMPOSE_EMAIL_RD_ACCOUNT_NOT_EXIST.Get() else eLczTokens.Error.
                    ERROR_COMPOSE_EMAIL_RD_ACCOUNT_READ_ONLY.Get();
            }

        // Process
        }else{
            // INVISIBLE rather than GONE keeps the reason view's space in the layout.
            if(null != emailComposeDisabledReason) emailComposeDisabledReason!!.visibility = View.INVISIBLE;
            if(null != emailComposeButton) emailComposeButton!!.isEnabled = true;
            // A new listener is set on each resume, replacing the earlier one. It creates a sender
            // of type COMPOSE_NEW_EMAIL with both leading arguments null and starts the sender
            // activity from the hosting activity.
            if(null != emailComposeButton) emailComposeButton!!.setOnClickListener{
                // Starting email sender activity
                aEmailSender.Start(requireActivity(),
                    eCore.Get().EmailControl().EmailSenderCreate(
                        null, null,
                        eEmailSenderType.COMPOSE_NEW_EMAIL));
            }
        }
    }

    override fun OnLczUpdate() {
        super.OnLczUpdate();

        // The disabled reason is not set here; it gets its text in OnResume, in the language
        // active at that time.
        if(null != title) title!!.text = eLczTokens.General.PREVIEWING_SECURE_EMAILS.Get();
        if(null != subTitle) subTitle!!.text = eLczTokens.General.OPEN_SECURE_EMAIL_HINT.Get();
        if(null != emailComposeButton) emailComposeButton!!.text = eLczTokens.General.CREATE_SECURE_EMAIL.Get();
    }
    //endregion
}
