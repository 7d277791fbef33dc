/*
 * Shows the email accounts a user can pick for an email-load operation and passes the pick to that
 * operation's loader. Init limits the account list to the loader's EmailsWithAccess(), and
 * OnEmailAccountAdded adds a new account only if its address is in that set. Connection-check
 * state events for the same operation id reach OnOperationConnectionCheckStateUpdate, which can
 * turn off the isEnabled flag that the fragment observes.
 */
package com.app.stealthmail.ui.activities.email.email_loader.view_models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.email.email_loader.operation.eOperationEmailLoad
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eEmailLoadConnectionCheckStateUpdate
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eOperationEmailLoadConnectionCheck
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.activities.email.generic.eViewModelFragmentEmailAccountChoose
import com.app.stealthmail.ui.recyclerviews.custom.email.accounts.eRecyclerItemEmailAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentEmailLoadAccountChoose : eViewModelFragmentEmailAccountChoose(eEventType.EMAIL_LOAD_CONNECTION_CHECK_STATE_UPDATE)
{
	companion object
	{
		private const val TAG = "eViewModelFragmentEmailLoadAccountChoose"
	}

	/**
	 * Starts as true; nothing in this class sets it back to true once a connection check turns it
	 * off.
	 */
	private val isEnabledLiveData = eMutableLiveData(true)

	fun ObserveIsEnabled(_owner : LifecycleOwner, _observer : Observer<Boolean>) { isEnabledLiveData.observe(_owner, _observer) }

	override fun Init()
	{
		super.Init()

		// If the core is not initialized, no loader lookup happens and the list inherited from
		// super.Init() stays unfiltered.
		if(eCore.IsInitialized())
			eCore.Get().EmailControl().EmailLoaderFind(operationId)?.apply {
				// Removing keys from the keys view also removes their map entries, so every
				// address missing from EmailsWithAccess() drops out of the list.
				emailAccounts.keys.retainAll(EmailsWithAccess().toSet())
				emailAccountsLiveData.Update()
			}
	}

	fun AccountCreateStart() { eCore.Get().EmailControl().EmailLoaderFind(operationId)?.AccountCreateStart() }

	override fun OnEvent(_event: eEventType, _payload: ePayload?)
	{
		when(_event)
		{
			eEventType.EMAIL_LOAD_CONNECTION_CHECK_STATE_UPDATE ->
				OnEventEmailLoadConnectionCheckStateUpdate(_payload!!.Cast())
			else -> super.OnEvent(_event, _payload)
		}
	}

	private fun OnEventEmailLoadConnectionCheckStateUpdate(_event : eEmailLoadConnectionCheckStateUpdate)
	{
		eLog.DEBUG(TAG, "[OnEventEmailLoadConnectionCheckStateUpdate] _id/${_event.id}")
		// Events from other operations are ignored here, apart from the debug log above.
		if(operationId == _event.id)
		{
			eLog.DEBUG(TAG, "[OnEventEmailLoadConnectionCheckStateUpdate] state/${_event.state}")
			OnOperationConnectionCheckStateUpdate(_event.state)
		}
	}

	private fun OnOperationConnectionCheckStateUpdate(_state : eOperationEmailLoadConnectionCheck.eState)
	{
		eLog.DEBUG(TAG,"[OnOperationConnectionCheckStateUpdate] _state/$_state")

		when(_state)
		{
			// Only the connect step of the account check disables the choice; every other state
			// leaves the flag as it is.
			eOperationEmailLoadConnectionCheck.eState.EMAIL_ACCOUNT_CHECK_CONNECT -> isEnabledLiveData.setValue(false)
			else -> {}
		}
	}

	override fun OnEmailAccountAdded(_emailAccount: eEmailAccount)
	{
		eCore.Get().EmailControl().EmailLoaderFind(operationId)?.apply {
			// An account the loader has no access to is never shown, even after it is created.
			if(EmailsWithAccess().contains(_emailAccount.EmailAddress()))
			{
				emailAccounts[_emailAccount.EmailAddress()] = eRecyclerItemEmailAccount(_emailAccount.EmailAddress())
				emailAccountsLiveData.Update()
			}
		}
	}

	/**
	 * Passes the address on without a null check, and does nothing if no loader exists for
	 * operationId.
	 */
	override fun ChooseEmailAccount(_emailAddress : String?) { eCore.Get().EmailControl().EmailLoaderFind(operationId)?.EmailAccountSet(_emailAddress) }
}
