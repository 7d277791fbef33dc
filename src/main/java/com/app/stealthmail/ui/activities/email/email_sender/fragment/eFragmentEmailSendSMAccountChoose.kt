/*
 * Shows the screen where the user picks one service account for an email being sent.
 * ConfigureViewControls finds the label and the account list and attaches a click listener that
 * passes the tapped account's service id to the view model. ConfigureViewModelObservers then
 * subscribes to the view model's operation id and account list, so new account lists are pushed
 * into the recycler view. OnLczUpdate sets the label text from the current localization.
 */
package com.app.stealthmail.ui.activities.email.email_sender.fragment

import android.view.View
import android.widget.TextView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.activities.email.email_sender.view_model.eViewModelFragmentEmailSendSMAccountChoose
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.recyclerviews.custom.rd_accounts.eRecyclerItemRDAccount
import com.app.stealthmail.ui.recyclerviews.custom.rd_accounts.eRecyclerViewRDAccounts

internal class eFragmentEmailSendSMAccountChoose :
	eFragment< eViewModelFragmentEmailSendSMAccountChoose >( eViewModelFragmentEmailSendSMAccountChoose::class.java,
		R.layout.fragment_email_send_sm_account_choose )
{
	//<editor-fold defaultstate="collapsed" desc="IMPLEMENTATION">
	//<editor-fold defaultstate="collapsed" desc="Constants">
	companion object
	{
		@Suppress( "unused" )
		private const val TAG = "eFragmentEmailSendSMAccountChoose"
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Members">
	private var label: TextView? = null
	private var smAccounts: eRecyclerViewRDAccounts? = null
	private var operationId = -1
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="eFragment">
	override fun ConfigureViewControls( _rootView: View )
	{
		super.ConfigureViewControls( _rootView )
		label = _rootView.findViewById( R.id.fragment_email_send_sm_account_choose_label )
		smAccounts = _rootView.findViewById( R.id.fragment_email_send_sm_account_choose_sm_accounts )
		if( smAccounts != null )
			// The listener is attached only when the layout contains the list view, so a missing
			// view means taps are never forwarded.
			smAccounts!!.SetActionListener(
				object: eRecyclerViewRDAccounts.eActionListener
				{
					override fun IsSelected( _account: eRecyclerItemRDAccount ): Boolean
					{
						// Returns false for every account, so no row is reported as selected.
						return false
					}
					
					override fun OnItemClick( _index: Int, _item: eRecyclerItemRDAccount )
					{
						// Only the service id of the tapped item's account is passed on, and the
						// view model resolves the rest.
						ViewModel().ChooseSMAccount( _item.smAccount.serviceId )
					}
				} )
	}
	
	override fun ConfigureViewModelObservers()
	{
		super.ConfigureViewModelObservers()
		val _viewModel = ViewModel()
		// Both observers are bound to viewLifecycleOwner, so updates reach this fragment only
		// while its view exists.
		_viewModel.ObserveOperationId( viewLifecycleOwner ) { handleOperationId( it ) }
		_viewModel.ObserveSMAccountsUpdate( viewLifecycleOwner ) { handleSMAccountsUpdate( it ) }
	}
	
	override fun OnLczUpdate()
	{
		super.OnLczUpdate()
		// The label may still be null if this runs before ConfigureViewControls, in which case the
		// text is skipped.
		label?.text = eLczTokens.Email.EMAIL_SEND_SM_ACCOUNT_CHOOSE_LABEL.Get()
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Handlers">
	private fun handleOperationId( _operationId: Int )
	{
		operationId = _operationId
	}
	
	private fun handleSMAccountsUpdate( _smAccounts: Collection< eRecyclerItemRDAccount > )
	{
		// ItemsSet replaces the shown rows with the new collection, and requestLayout then asks
		// the list to measure and lay out again.
		smAccounts?.ItemsSet( _smAccounts )
		smAccounts?.requestLayout()
	}
	//</editor-fold>
	
	//</editor-fold>
}
