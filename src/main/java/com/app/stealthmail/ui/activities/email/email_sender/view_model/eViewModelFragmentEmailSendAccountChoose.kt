/*
 * Fills the account-choice list for a send operation and records the chosen account on that
 * operation.
 */
package com.app.stealthmail.ui.activities.email.email_sender.view_model

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.activities.email.generic.eViewModelFragmentEmailAccountChoose
import com.app.stealthmail.ui.recyclerviews.custom.email.accounts.eRecyclerItemEmailAccount

class eViewModelFragmentEmailSendAccountChoose: eViewModelFragmentEmailAccountChoose()
{
	//<editor-fold defaultstate="collapsed" desc="IMPLEMENTATION">
	//<editor-fold defaultstate="collapsed" desc="Constants">
	companion object
	{
		@Suppress( "unused" )
		private const val TAG = "eViewModelFragmentEmailSendAccountChoose"
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="eViewModelFragmentEmailAccountChoose">
	override fun OnEmailAccountAdded( _emailAccount: eEmailAccount )
	{
		// The list is keyed by address, so adding the same address again replaces its row instead
		// of duplicating it. Update then notifies observers.
		emailAccounts[ _emailAccount.EmailAddress() ] = eRecyclerItemEmailAccount( _emailAccount.EmailAddress() )
		emailAccountsLiveData.Update()
	}
	
	override fun ChooseEmailAccount( _emailAddress: String? )
	{
		// Does nothing when no send operation matches operationId.
		eCore.Get().EmailControl().EmailSenderFind( operationId )?.EmailAccountSet( _emailAddress )
	}
	//</editor-fold>
	
	//</editor-fold>
}
