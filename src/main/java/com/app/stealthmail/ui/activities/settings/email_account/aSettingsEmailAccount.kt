/*
 * Shows the settings screen for one email account, identified by an address taken from the
 * launching intent or from saved state. The activity hands that address to its view model in
 * ViewModelPreInit. From then on the view model's observed values drive the screen: the toolbar
 * subtitle, a protocol-specific settings fragment, the list of linked accounts, and closing the
 * screen after removal. The refresh and remove buttons are disabled while a refresh runs and are
 * re-enabled by the refresh-complete observer. Removal needs a confirmation dialog, and the
 * confirm callback asks the view model to remove the account.
 */
package com.app.stealthmail.ui.activities.settings.email_account

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountType
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.activities.generic.eActivityWithProgress
import com.app.stealthmail.ui.activities.settings.email_account.fragments.eFragmentSettingsEmailAccountExchange
import com.app.stealthmail.ui.activities.settings.email_account.fragments.eFragmentSettingsEmailAccountIMAP
import com.app.stealthmail.ui.activities.settings.sm_account.aSMAccountSettings
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.dialogs.eDialogFragmentAlertEmailDeleteConfirmation
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.recyclerviews.custom.rd_accounts.eRecyclerItemRDAccount
import com.app.stealthmail.ui.recyclerviews.custom.rd_accounts.eRecyclerViewRDAccounts

import kotlin.jvm.JvmStatic

class aSettingsEmailAccount : eActivityWithProgress<eViewModelSettingsEmailAccount>(
    eViewModelSettingsEmailAccount::class.java, eActivity.FEATURE_UI_TOOLBAR or eActivity.FEATURE_APP_BAR_START_MENU_ITEM
), eDialogFragmentAlertEmailDeleteConfirmation.eActionListener
{
    companion object
    {
        private const val TAG = "aSettingsEmailAccount"
        // One key serves three places: the intent extra, the saved-state bundle and the child
        // fragment's arguments.
        const val EXTRA_EMAIL_ADDRESS = "email_address"

        // Starts nothing when the fragment has no context, for example when it is detached.
        // Otherwise it launches this activity with the address as EXTRA_EMAIL_ADDRESS.
        @JvmStatic
        fun Start(_fragment: eFragment<*>, _emailAddress: String)
        {
            val context = _fragment.context ?: return
            val intent = Intent(context, aSettingsEmailAccount::class.java)
            intent.putExtra(EXTRA_EMAIL_ADDRESS, _emailAddress)
            _fragment.startActivity(intent)
        }
    }

    // Address of the account being shown. It is passed to the view model, to the protocol
    // fragment's arguments and to aSMAccountSettings, and it stays null until the intent or saved
    // state provides one.
    private var emailAddress: String? = null
    private var stealthMailAccountSectionTitle: TextView? = null
    private var stealthMailAccountsRefresh: eButton? = null
    private var stealthMailAccountList: eRecyclerViewRDAccounts? = null
    private var emailAccountRemove: eButton? = null

    override fun OnCreateView(
        _savedInstanceState: Bundle?,
        _container: ViewGroup?,
        _layoutInflater: LayoutInflater
    ): View {
        return _layoutInflater.inflate(
            R.layout.activity_settings_email_account_, _container, false
        )
    }

    override fun OnCreateRestoreState(_savedInstanceState: Bundle?, _contentView: View) {
        super.OnCreateRestoreState(_savedInstanceState, _contentView)
        emailAddress = _savedInstanceState?.getString(EXTRA_EMAIL_ADDRESS, null)
    }

    override fun ConfigureViewControls(_rootView: View) {
        super.ConfigureViewControls(_rootView)

        stealthMailAccountSectionTitle = _rootView.findViewById(R.id.activity_settings_email_account_rd_accounts_list_header)
        stealthMailAccountsRefresh = _rootView.findViewById(R.id.activity_settings_email_account_refresh)
        stealthMailAccountList = _rootView.findViewById(R.id.activity_settings_email_account_rd_accounts_list)
        emailAccountRemove = _rootView.findViewById(R.id.activity_settings_email_account_remove)

        intent?.let {
            emailAddress = it.getStringExtra(EXTRA_EMAIL_ADDRESS)
        }

        // Both buttons stay disabled until OnSMAccountsRefreshComplete receives true, so no second
        // refresh or removal can start while one refresh runs.
        stealthMailAccountsRefresh?.setOnClickListener {
            stealthMailAccountsRefresh?.isEnabled = false
            emailAccountRemove?.isEnabled = false
            GetViewModel().SMAccountsRefresh()
        }

        // A click opens aSMAccountSettings for this email address and the clicked item's
        // serviceId, and it does nothing while the address is null. IsSelected reports false for
        // every item.
        stealthMailAccountList?.SetActionListener(object : eRecyclerViewRDAccounts.eActionListener {
            override fun OnItemClick(_index: Int, _item: eRecyclerItemRDAccount) {
                emailAddress?.let {
                    aSMAccountSettings.Start(
                        this@aSettingsEmailAccount,
                        it,
                        _item.smAccount.serviceId
                    )
                }
            }

            override fun IsSelected(_account: eRecyclerItemRDAccount): Boolean {
                return false
            }
        })

        // The activity implements the dialog's eActionListener, whose confirm and decline methods
        // appear further down.
        emailAccountRemove?.setOnClickListener {
            eDialogFragmentAlertEmailDeleteConfirmation.NewInstance()
                .show(supportFragmentManager, null)
        }
    }

    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()
        GetViewModel().let {
            it.ObserveEmailAddress(this) { s -> OnEmailAddressUpdate(s) }
            it.ObserveEmailAccountType(this) { type -> OnEmailAccountTypeUpdate(type) }
            it.ObserverEmailAccountRemoved(this) { b -> OnEmailAccountRemoved(b) }
            it.ObserveSMAccounts(this) { accountList -> OnSMAccountsListUpdate(accountList) }
            it.ObserveSMAccountsRefreshComplete(this) { b -> OnSMAccountsRefreshComplete(b) }
        }
    }

    // Hands the current address, which may still be null, to the view model.
    override fun ViewModelPreInit() {
        super.ViewModelPreInit()
        GetViewModel().EmailAddress(emailAddress)
    }

    private fun OnEmailAddressUpdate(_emailAddress: String?) {
        SetToolbarSubtitle(_emailAddress)
    }

    // IMAP shows eFragmentSettingsEmailAccountIMAP and EWS shows
    // eFragmentSettingsEmailAccountExchange. A null or any other type leaves the container
    // unchanged. replace swaps out whatever fragment the container holds, so repeated updates do
    // not stack fragments.
    private fun OnEmailAccountTypeUpdate(_emailAccountType: eEmailAccountType?) {
        val fragment: eFragment<*>? = when (_emailAccountType)
        {
            eEmailAccountType.IMAP -> eFragmentSettingsEmailAccountIMAP()
            eEmailAccountType.EWS -> eFragmentSettingsEmailAccountExchange()
            else -> null
        }
        if(fragment != null)
        {
            val args = bundleOf(
                Pair(EXTRA_EMAIL_ADDRESS, emailAddress)
            )
            fragment.arguments = args
            supportFragmentManager.beginTransaction()
                .replace(R.id.activity_settings_email_account_container, fragment)
                .commit()
        }
    }

    // Only true closes the activity, and false is ignored.
    private fun OnEmailAccountRemoved(_on: Boolean) {
        if(_on)
        {
            finish()
        }
    }

    // An empty list hides the recycler view and clears its items. A non-empty list makes it
    // visible and replaces all of its items. requestLayout runs in both cases so the visibility
    // change is laid out.
    private fun OnSMAccountsListUpdate(_smAccounts: List<eRecyclerItemRDAccount>) {
        eLog.DEBUG(TAG, "[OnSMAccountsListUpdate]")
        stealthMailAccountList?.let { recyclerView ->
            eLog.DEBUG(TAG, "[OnSMAccountsListUpdate] view exists")
            if(_smAccounts.isEmpty())
            {
                eLog.DEBUG(TAG, "[OnSMAccountsListUpdate] clean")
                recyclerView.visibility = View.GONE
                recyclerView.ItemsClear()
            }
            else
            {
                eLog.DEBUG(TAG, "[OnSMAccountsListUpdate] update all items")
                recyclerView.visibility = View.VISIBLE
                recyclerView.ItemsSet(_smAccounts)
            }
            recyclerView.requestLayout()
        }
    }
    // When false arrives, both buttons stay disabled. When true arrives, they are re-enabled and
    // every list item is redrawn.
    private fun OnSMAccountsRefreshComplete(_isComplete: Boolean) {
        eLog.DEBUG(TAG, "[OnSMAccountsRefreshComplete] _isComplete/${_isComplete}")
        if(_isComplete)
        {
            stealthMailAccountsRefresh?.isEnabled = true
            emailAccountRemove?.isEnabled = true
            stealthMailAccountList?.UpdateAll()
        }
    }

    // The address is written before calling super, so it is part of the bundle the base class
    // saves.
    override fun onSaveInstanceState(_outState: Bundle) {
        eLog.DEBUG(TAG, "[onSaveInstanceState] emailAddress/${emailAddress}")
        _outState.putString(EXTRA_EMAIL_ADDRESS, emailAddress)
        super.onSaveInstanceState(_outState)
    }

    override fun onRestoreInstanceState(_savedInstanceState: Bundle) {
        super.onRestoreInstanceState(_savedInstanceState)
        eLog.DEBUG(TAG, "[onRestoreInstanceState]")
        // If the bundle lacks the key, the current address is kept rather than overwritten with
        // null.
        val emailAddressNew = _savedInstanceState.getString(EXTRA_EMAIL_ADDRESS, null) ?: return
        eLog.DEBUG(TAG, "[onRestoreInstanceState] emailAddress/${emailAddressNew}")
        emailAddress = emailAddressNew
    }

    // Removal is requested only when an address is known. Completion comes back through
    // ObserverEmailAccountRemoved, which finishes the activity.
    override fun OnDeleteEmailAccountConfirm() {
        emailAddress?.let {
            GetViewModel().EmailAccountRemove()
        }
    }

    // Declining needs no action here.
    override fun OnDeleteEmailAccountDecline() {

    }

    // Re-applies the localized toolbar title, section header and both button labels whenever
    // localization updates.
    override fun OnLczUpdate() {
        super.OnLczUpdate()
        SetToolbarTitle(eLczTokens.Settings.EMAIL_ACCOUNT.Get())

        stealthMailAccountSectionTitle?.setText(eLczTokens.RDAccount.RD_ACC_ADDED.Get())

        stealthMailAccountsRefresh?.setText(eLczTokens.Settings.SETTINGS_RD_ACCOUNT_REFRESH_BUTTON.Get())

        emailAccountRemove?.setText(eLczTokens.Settings.REMOVE_EMAIL_ACC.Get())
    }
}
