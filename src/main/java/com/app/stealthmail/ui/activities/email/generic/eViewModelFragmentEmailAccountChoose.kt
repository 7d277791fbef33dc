/*
 * Base view model for choosing an email account. Init keys each core email account with a
 * non-empty SMAccounts list by its address and publishes the map's values. Subclasses decide what
 * choosing an address does and how a newly created account is added. EMAIL_ACCOUNT_CREATED is
 * always subscribed, and OnEvent routes it to OnEmailAccountAdded.
 */
package com.app.stealthmail.ui.activities.email.generic

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.recyclerviews.custom.email.accounts.eRecyclerItemEmailAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment

abstract class eViewModelFragmentEmailAccountChoose : eViewModelFragment
{
	companion object
	{
		private const val TAG = "eViewModelFragmentEmailSendAccountChoose"
	}

	constructor() : super(
		eEventType.EMAIL_ACCOUNT_CREATED
	)

	// Extra events are merged after EMAIL_ACCOUNT_CREATED, so subclasses can listen for more
	// without losing that one.
	constructor(vararg _events : eEventType) : super(
		eEventType.EMAIL_ACCOUNT_CREATED,
		*eEventRouter.Merge(_events)
	)

	protected var operationId = -1

	// Keyed by address, so two accounts with the same address give only one row.
	protected val emailAccounts = HashMap<String, eRecyclerItemEmailAccount>()
	// HashMap.values is a live view of the map, so later map changes are visible, but observers
	// are told only when Update is called.
	protected val emailAccountsLiveData = eMutableLiveData<Collection<eRecyclerItemEmailAccount>>(emailAccounts.values)

	fun ObserveEmailAccountsUpdate(_owner : LifecycleOwner, _observer : Observer<Collection<eRecyclerItemEmailAccount>>)
	{
		emailAccountsLiveData.observe(_owner, _observer)
	}

	override fun Arguments(_args: Bundle?)
	{
		super.Arguments(_args)

		// A null bundle or a missing key both leave operationId at -1.
		operationId = _args?.getInt("operation_id", -1) ?: -1
	}

	override fun Init()
	{
		super.Init()

		// If the core is not initialized, the map stays empty and observers get an empty
		// collection.
		if(eCore.IsInitialized())
		{
			eCore.Get().AccountsControl().EmailAccounts()
				.filter { it.SMAccounts().isNotEmpty() }
				.forEach {
					emailAccounts[it.EmailAddress()] = eRecyclerItemEmailAccount(
						it.EmailAddress()
					)
				}

			emailAccountsLiveData.Update()
		}
	}

	override fun OnEvent(_event: eEventType, _payload: ePayload?)
	{
		when(_event)
		{
			eEventType.EMAIL_ACCOUNT_CREATED ->
			{
				// The payload must be non-null here, or the !! throws.
				OnEmailAccountAdded(_payload!!.Cast())
			}
			else ->
			{
				super.OnEvent(_event, _payload)
			}
		}
	}

	abstract fun ChooseEmailAccount(_emailAddress : String?)

	abstract fun OnEmailAccountAdded(_emailAccount : eEmailAccount)
}
