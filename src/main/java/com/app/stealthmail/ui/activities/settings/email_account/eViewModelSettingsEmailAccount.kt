/*
 * Backs the settings screen for a single email account, chosen by the address passed to
 * EmailAddress before Init runs. Init loads the account's SM accounts into smAccounts and
 * publishes the address, the account type and that list through live data. OnEvent routes account
 * events to private handlers, and each handler ignores events for any other address. Long actions
 * such as removing the account, refreshing SM accounts or updating it over IMAP or Exchange report
 * their status through the inherited ProcessingNotify. Final update statuses are cleared later by
 * a delayed clearProcessingCallback, and onCleared cancels that callback.
 */
package com.app.stealthmail.ui.activities.settings.email_account

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountType
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.types.eEmailAccountAddress
import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountUpdateExchangeStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountUpdateIMAPStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountUpdateExchange
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountUpdateIMAP
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.recyclerviews.custom.rd_accounts.eRecyclerItemRDAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivityWithProgress
import com.app.stealthmail.utils.eUtilsUiThread

/**
 * The event types passed to the base constructor are the same eight that OnEvent sends to its own
 * handlers; every other event falls through to super.OnEvent.
 */
class eViewModelSettingsEmailAccount : eViewModelActivityWithProgress(
	*arrayOf(
		eEventType.EMAIL_ACCOUNT_UPDATE_IMAP_STATE_UPDATE,
		eEventType.EMAIL_ACCOUNT_UPDATE_EXCHANGE_STATE_UPDATE,
		eEventType.EMAIL_ACCOUNT_REMOVED,
		eEventType.SM_ACCOUNT_CREATED,
		eEventType.SM_ACCOUNT_MODE_UPDATE,
		eEventType.SM_ACCOUNT_TYPE_UPDATE,
		eEventType.SM_ACCOUNT_REMOVED,
		eEventType.EMAIL_ACCOUNT_SM_ACCOUNTS_REFRESH_COMPLETE
	)
)
{
	//region === INTERNAL ==========================================================================
	companion object
	{
		private const val TAG: String = "eViewModelSettingsEmailAccount"
		// The delay given to eUtilsUiThread.Post before a final success or error status from an
		// update operation is cleared.
		private const val PROCESSING_STATE_CLEAN_TIMEOUT: Long = 2000
	}
	//endregion ====================================================================================
	
	//region === FIELDS ============================================================================
	private val smAccounts = mutableListOf<eRecyclerItemRDAccount>()
	
	private val emailAddressLiveData: eMutableLiveData<String?> = eMutableLiveData(null)
	private val emailAccountTypeLiveData: eMutableLiveData<eEmailAccountType?> = eMutableLiveData(eEmailAccountType.UNDEFINED)
	/**
	 * It starts out holding the smAccounts instance itself, and every setValue here passes that
	 * same list. Observers therefore get one shared list that is changed in place rather than a
	 * new copy each time.
	 */
	private val smAccountsLiveData: eMutableLiveData<MutableList<eRecyclerItemRDAccount>> = eMutableLiveData(smAccounts)
	private val emailAccountRemovedLiveData = eMutableLiveData(false)
	/**
	 * It only ever changes from false to true, in OnEventEmailAccountRefreshComplete.
	 */
	private val smAccountRefreshCompleteLiveData = eMutableLiveData(false)
	
	/**
	 * A single stored instance, so that RemoveCallback can cancel a pending clear before a new one
	 * is posted and again in onCleared.
	 */
	private val clearProcessingCallback: Runnable = Runnable { ProcessingNotify(null) }
	
	/**
	 * It must be set before Init. Every event handler compares incoming events against this
	 * address.
	 */
	private var emailAddress: String? = null
	/**
	 * Set to true once a removal request is accepted. It goes back to false if EmailAccountRemove
	 * refuses the request, or when the matching EMAIL_ACCOUNT_REMOVED event arrives.
	 */
	private var isEmailAccountRemoving: Boolean = false
	//endregion ====================================================================================

	//region === INTERFACE: Observers ==============================================================
	fun ObserveEmailAddress(_owner: LifecycleOwner, _observer: Observer<String?>)
	{
		emailAddressLiveData.observe(_owner, _observer)
	}


	fun ObserveEmailAccountType(_owner: LifecycleOwner, _observer: Observer<eEmailAccountType?>)
	{
		emailAccountTypeLiveData.observe(_owner, _observer)
	}


	/**
	 * Emits true once an EMAIL_ACCOUNT_REMOVED event for this address has been handled.
	 */
	fun ObserverEmailAccountRemoved(_owner: LifecycleOwner, _observer: Observer<Boolean>)
	{
		emailAccountRemovedLiveData.observe(_owner, _observer)
	}


	fun ObserveSMAccounts(_owner: LifecycleOwner, _observer: Observer<List<eRecyclerItemRDAccount>>)
	{
		smAccountsLiveData.observe(_owner, _observer)
	}

	/**
	 * Emits true once the refresh-complete event for this address arrives.
	 */
	fun ObserveSMAccountsRefreshComplete(_owner: LifecycleOwner, _observer: Observer<Boolean>)
	{
		smAccountRefreshCompleteLiveData.observe(_owner, _observer)
	}
	//endregion ====================================================================================
	
	//region === INTERFACE: Setters ================================================================
	fun EmailAddress(_emailAddress: String?)
	{
		// Only stores the address. Nothing is loaded until Init is called, so calling this
		// afterwards does not reload the screen data.
		this.emailAddress = _emailAddress
	}
	//endregion ====================================================================================

	//region === OVERRIDDEN: eViewModelActivityWithProgress ========================================
	override fun Init(): Boolean
	{
		// Returns false if the base Init fails, if no address was set, or if the accounts control
		// has no account for the address. In every one of these cases no live data is changed.
		if (!super.Init()) return false
		if (this.emailAddress == null) return false
		
		val emailAccount = eCore.Get().AccountsControl().EmailAccountFind(this.emailAddress)
		
		if (emailAccount != null)
		{
			// Appends to smAccounts without clearing it first, so the list must be empty when Init
			// runs if duplicates are to be avoided.
			for (smAccount in emailAccount.SMAccounts())
			{
				this.smAccounts.add(eRecyclerItemRDAccount(smAccount))
			}
			
			this.emailAddressLiveData.setValue(emailAccount.EmailAddress())
			this.emailAccountTypeLiveData.setValue(emailAccount.AccountType())
			this.smAccountsLiveData.setValue(smAccounts)
		}
		else
		{
			return false
		}
		
		return true
	}


	override fun onCleared()
	{
		// Stops a posted clear from running after the view model has been cleared.
		eUtilsUiThread.RemoveCallback(clearProcessingCallback)
		
		// The stop request for this address's update operation is sent only while the core reports
		// that it is initialized.
		if (eCore.IsInitialized())
		{
			eCore.Get().AccountsControl().EmailAccountUpdateStop(this.emailAddress)
		}
		
		super.onCleared()
	}


	fun EmailAccountRemove()
	{
		val emailAddress = this.emailAddress ?: return
		
		this.isEmailAccountRemoving = true
		
		// When the request is accepted, a "removing" status is shown until
		// OnEventEmailAccountRemoved replaces it with success and signals
		// emailAccountRemovedLiveData.
		if (eCore.Get().AccountsControl().EmailAccountRemove(emailAddress))
		{
			ProcessingNotify(eLczTokens.General.REMOVING.Get())
		}
		else
		{
			isEmailAccountRemoving = false
		}
	}


	fun SMAccountsRefresh()
	{
		// Does nothing if no account matches the current address, or if SMAccountsRefresh returns
		// false.
		val emailAccount = eCore.Get().AccountsControl().EmailAccountFind(this.emailAddress) ?: return
		
		if (emailAccount.SMAccountsRefresh())
		{
			// The list is emptied and published empty before the refresh finishes. The "updating"
			// status stays up until OnEventEmailAccountRefreshComplete passes null to
			// ProcessingNotify.
			smAccounts.clear()
			smAccountsLiveData.setValue(smAccounts)
			ProcessingNotify(eLczTokens.General.UPDATING.Get())
		}
	}


	override fun OnEvent(_event: eEventType, _payload: ePayload?)
	{
		when (_event)
		{
			// Every payload is force-unwrapped, so a null payload for any of these eight events
			// throws. Cast must yield the parameter type of the handler it is passed to.
			eEventType.EMAIL_ACCOUNT_UPDATE_IMAP_STATE_UPDATE -> OnEventEmailAccountUpdateIMAPStateUpdate(_payload!!.Cast())
			eEventType.EMAIL_ACCOUNT_UPDATE_EXCHANGE_STATE_UPDATE -> OnEventEmailAccountUpdateExchangeStateUpdate(_payload!!.Cast())
			eEventType.EMAIL_ACCOUNT_REMOVED -> OnEventEmailAccountRemoved(_payload!!.Cast())
			eEventType.SM_ACCOUNT_CREATED -> OnEventSMAccountCreated(_payload!!.Cast())
			eEventType.SM_ACCOUNT_MODE_UPDATE -> OnEventSMAccountModeUpdate(_payload!!.Cast())
			eEventType.SM_ACCOUNT_TYPE_UPDATE -> OnEventSMAccountTypeUpdate(_payload!!.Cast())
			eEventType.SM_ACCOUNT_REMOVED -> OnEventSMAccountRemoved(_payload!!.Cast())
			eEventType.EMAIL_ACCOUNT_SM_ACCOUNTS_REFRESH_COMPLETE -> OnEventEmailAccountRefreshComplete(_payload!!.Cast())
			else -> super.OnEvent(_event, _payload)
		}
	}
	//endregion ====================================================================================

	//region === PRIVATE ===========================================================================
	private fun OnEventEmailAccountUpdateIMAPStateUpdate(_event: eEmailAccountUpdateIMAPStateUpdate)
	{
		// Events whose operation id cannot be found, or whose operation belongs to another
		// address, are dropped.
		val accountUpdate = eCore.Get().AccountsControl().FindAccountUpdateOperation(_event.id) ?: return
		
		if (accountUpdate.emailAddress != this.emailAddress) return
		
		when(_event.state)
		{
			eOperationEmailAccountUpdateIMAP.eState.CHECKING_CONNECTION_SETTINGS_IMAP ->
			{
				ProcessingNotify(eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_CHECKING_IMAP_CONFIG.Get())
			}
			
			eOperationEmailAccountUpdateIMAP.eState.CHECKING_CONNECTION_SETTINGS_SMTP ->
			{
				ProcessingNotify(eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_CHECKING_SMTP_CONFIG.Get())
			}
			
			eOperationEmailAccountUpdateIMAP.eState.SAVING_TO_DB ->
			{
				ProcessingNotify(eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_SAVING.Get())
			}
			
			eOperationEmailAccountUpdateIMAP.eState.COMPLETE ->
			{
				// Final states pass false as the second argument, unlike the in-progress states
				// above.
				ProcessingNotify(eLczTokens.General.SUCCESSFULLY_UPDATED.Get(), false)
				// Cancelling before posting restarts the timer. For example, with a delay of 2000,
				// a failure posted at time 0 followed by a completion at time 500 is cleared at
				// 2500 rather than 2000.
				eUtilsUiThread.RemoveCallback(clearProcessingCallback)
				eUtilsUiThread.Post(clearProcessingCallback, PROCESSING_STATE_CLEAN_TIMEOUT)
			}
			
			eOperationEmailAccountUpdateIMAP.eState.FAIL_PASSWORD_INVALID,
			eOperationEmailAccountUpdateIMAP.eState.FAIL_IMAP_SETTINGS_INVALID,
			eOperationEmailAccountUpdateIMAP.eState.FAIL_IMAP_UNKNOWN,
			eOperationEmailAccountUpdateIMAP.eState.FAIL_IMAP_CONNECT,
			eOperationEmailAccountUpdateIMAP.eState.FAIL_IMAP_BY_SERVICE,
			eOperationEmailAccountUpdateIMAP.eState.FAIL_IMAP_PASSWORD,
			eOperationEmailAccountUpdateIMAP.eState.FAIL_SMTP_SETTINGS_INVALID,
			eOperationEmailAccountUpdateIMAP.eState.FAIL_SMTP_UNKNOWN,
			eOperationEmailAccountUpdateIMAP.eState.FAIL_SMTP_CONNECT,
			eOperationEmailAccountUpdateIMAP.eState.FAIL_SMTP_BY_SERVICE,
			eOperationEmailAccountUpdateIMAP.eState.FAIL_SMTP_PASSWORD,
			eOperationEmailAccountUpdateIMAP.eState.FAIL_DB_STORING ->
			{
				ProcessingNotify(eLczTokens.General.ERROR.Get(), false)
				eUtilsUiThread.RemoveCallback(clearProcessingCallback)
				eUtilsUiThread.Post(clearProcessingCallback, PROCESSING_STATE_CLEAN_TIMEOUT)
			}
			
			else -> {}
		}
	}


	private fun OnEventEmailAccountUpdateExchangeStateUpdate(_event: eEmailAccountUpdateExchangeStateUpdate)
	{
		// Same filtering as the IMAP handler: an unknown operation id or an operation for another
		// address is ignored.
		val accountUpdate = eCore.Get().AccountsControl().FindAccountUpdateOperation(_event.id) ?: return
		
		if (accountUpdate.emailAddress != this.emailAddress) return
		
		when(_event.state)
		{
			eOperationEmailAccountUpdateExchange.eState.CHECKING_CONNECTION_SETTINGS_IMAP ->
			{
				ProcessingNotify(eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_CHECKING_IMAP_CONFIG.Get())
			}
			
			eOperationEmailAccountUpdateExchange.eState.CHECKING_CONNECTION_SETTINGS_SMTP ->
			{
				ProcessingNotify(eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_CHECKING_SMTP_CONFIG.Get())
			}
			
			// Only the Exchange flow has this credential-check step; the rest of the mapping
			// matches the IMAP handler.
			eOperationEmailAccountUpdateExchange.eState.CHECKING_CONNECTION_SETTINGS_EWS ->
			{
				ProcessingNotify(eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_CHECKING_CREDENTIALS.Get())
			}
			
			eOperationEmailAccountUpdateExchange.eState.SAVING_TO_DB ->
			{
				ProcessingNotify(eLczTokens.EmailAccountCreate.APP_BAR_STATE_TITLE_SAVING.Get())
			}
			
			eOperationEmailAccountUpdateExchange.eState.COMPLETE ->
			{
				ProcessingNotify(eLczTokens.General.SUCCESSFULLY_UPDATED.Get(), false)
				eUtilsUiThread.RemoveCallback(clearProcessingCallback)
				eUtilsUiThread.Post(clearProcessingCallback, PROCESSING_STATE_CLEAN_TIMEOUT)
			}
			
			eOperationEmailAccountUpdateExchange.eState.FAIL_PASSWORD_INVALID,
			eOperationEmailAccountUpdateExchange.eState.FAIL_EWS_URL_INVALID,
			eOperationEmailAccountUpdateExchange.eState.FAIL_EWS_LOGIN_INVALID,
			eOperationEmailAccountUpdateExchange.eState.FAIL_EWS_UNKNOWN,
			eOperationEmailAccountUpdateExchange.eState.FAIL_EWS_CONNECT,
			eOperationEmailAccountUpdateExchange.eState.FAIL_EWS_BY_SERVICE,
			eOperationEmailAccountUpdateExchange.eState.FAIL_EWS_LOGIN_OR_PASSWORD,
			eOperationEmailAccountUpdateExchange.eState.FAIL_DB_STORING ->
			{
				ProcessingNotify(eLczTokens.General.ERROR.Get(), false)
				eUtilsUiThread.RemoveCallback(clearProcessingCallback)
				eUtilsUiThread.Post(clearProcessingCallback, PROCESSING_STATE_CLEAN_TIMEOUT)
			}
			
			else -> {}
		}
	}


	private fun OnEventEmailAccountRemoved(_emailAccount: eEmailAccount)
	{
		// This guard is needed because without it, a null address here and a null address on the
		// removed account would compare as equal and count as a match.
		if (this.emailAddress == null) return
		if (this.emailAddress != _emailAccount.EmailAddress()) return
		
		ProcessingNotify(eLczTokens.General.SUCCESS.Get(), false)
		this.isEmailAccountRemoving = false
		// isEmailAccountRemoving is reset before observers are told that the account is gone.
		this.emailAccountRemovedLiveData.setValue(true)
	}


	private fun OnEventSMAccountCreated(_smAccount: eSMAccount)
	{
		if (this.emailAddress != _smAccount.emailAddress) return
		
		// New SM accounts for this address go to the end of the list.
		this.smAccounts.add(eRecyclerItemRDAccount(_smAccount))
		this.smAccountsLiveData.setValue(this.smAccounts)
	}


	private fun OnEventSMAccountModeUpdate(_smAccount: eSMAccount)
	{
		if (this.emailAddress != _smAccount.emailAddress) return
		// The found item is not modified. The lookup only decides whether Update is called, so
		// changes to SM accounts not in the list are ignored.
		val item = this.smAccounts.find { it.smAccount.serviceId == _smAccount.serviceId } ?: return
		smAccountsLiveData.Update()
	}


	private fun OnEventSMAccountTypeUpdate(_smAccount: eSMAccount)
	{
		eLog.DEBUG(TAG, "[OnEventSMAccountTypeUpdate]")
		
		if (this.emailAddress != _smAccount.emailAddress) return
		
		eLog.DEBUG(TAG, "[OnEventSMAccountTypeUpdate] email account found")
		
		// Same as the mode handler: Update is called only when an item with the same serviceId is
		// already listed.
		val item = this.smAccounts.find { it.smAccount.serviceId == _smAccount.serviceId } ?: return
		
		eLog.DEBUG(TAG, "[OnEventSMAccountTypeUpdate] item found")
		
		smAccountsLiveData.Update()
	}


	private fun OnEventSMAccountRemoved(_smAccount: eSMAccount)
	{
		if (this.emailAddress != _smAccount.emailAddress) return
		
		// Removes every entry with a matching serviceId, duplicates included. The list is
		// republished even if nothing matched.
		this.smAccounts.removeAll { it.smAccount.serviceId == _smAccount.serviceId }
		this.smAccountsLiveData.setValue(this.smAccounts)
	}


	private fun OnEventEmailAccountRefreshComplete(_event: eEmailAccountAddress)
	{
		if (this.emailAddress != _event.emailAddress) return
		
		// Set before the progress status is reset, so observers of the refresh flag are notified
		// before the status change.
		this.smAccountRefreshCompleteLiveData.setValue(true)
		this.ProcessingNotify(null) // Reset progress
	}
	//endregion ====================================================================================
}
