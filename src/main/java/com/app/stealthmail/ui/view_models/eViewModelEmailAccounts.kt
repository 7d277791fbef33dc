/*
 * Keeps an observable collection of email account list items, keyed by email address, in step with
 * account events. The map is filled from the accounts control at construction. Created and removed
 * events then add or drop entries and call Update on the live data. That live data was built over
 * the map's live values view, not over a copy. Subclasses pass in their own event types, which are
 * merged with the account events this class listens for.
 */
package com.app.stealthmail.ui.view_models

import androidx.annotation.WorkerThread

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.recyclerviews.custom.email.accounts.eRecyclerItemEmailAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivity

/**
 * ViewModel for activities
 *   Controlling Email accounts state and other common things
 */

open class eViewModelEmailAccounts(vararg _events: eEventType) : eViewModelActivity(
    *eEventRouter.Merge(
        _events,
        eEventType.EMAIL_ACCOUNT_CREATED,
        eEventType.EMAIL_ACCOUNT_REMOVED,
        eEventType.SM_ACCOUNT_STATE_UPDATE,
        eEventType.RD_ACCOUNT_REMOVED,
    )
) {
    /**
     * Because items are keyed by address, a second create event for the same address replaces the
     * existing item instead of adding a duplicate.
     */
    private val emailAccounts = HashMap<String, eRecyclerItemEmailAccount>()
    public val emailAccountsLiveData = eMutableLiveData<Collection<eRecyclerItemEmailAccount>>(this.emailAccounts.values)

    init {
        for(account in eCore.Get().AccountsControl().EmailAccounts())
            this.emailAccounts[account.EmailAddress()] = eRecyclerItemEmailAccount(account.EmailAddress())

        // Update runs once after the whole initial fill, not once per account.
        this.emailAccountsLiveData.Update()
    }

    override fun OnEvent(
        _event: eEventType,
        _payload: ePayload?,
    ) {
        when (_event) {
            eEventType.EMAIL_ACCOUNT_CREATED -> OnEmailAccountAdded(_payload!!.Cast())
            eEventType.EMAIL_ACCOUNT_SETTINGS_UPDATE ->
                OnEmailAccountUpdated(_payload!!.Cast())
            eEventType.EMAIL_ACCOUNT_REMOVED -> OnEmailAccountRemoved(_payload!!.Cast())
            else -> super.OnEvent(
                _event,
                _payload
            )
        }
    }

    @WorkerThread
    protected open fun OnEmailAccountAdded(_emailAccount: eEmailAccount) {
        this.emailAccounts[_emailAccount.EmailAddress()] = eRecyclerItemEmailAccount(_emailAccount.EmailAddress())

        this.emailAccountsLiveData.Update()
    }

    @WorkerThread
    protected open fun OnEmailAccountUpdated(_emailAccount: eEmailAccount) {
        this.emailAccountsLiveData.Update()
    }

    @WorkerThread
    protected open fun OnEmailAccountRemoved(_emailAccount: eEmailAccount) {
        // Update runs only when an entry was actually removed, so a removal event for an unknown
        // address leaves observers untouched.
        if(this.emailAccounts.remove(_emailAccount.EmailAddress()) != null)
            this.emailAccountsLiveData.Update()
    }
}
