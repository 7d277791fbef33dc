/*
 * Shows the email accounts offered by the view model as a list to pick one from, plus a button
 * that opens account creation. ConfigureViewControls binds the views and routes a row click to the
 * view model's ChooseEmailAccount with that row's address. ConfigureViewModelObservers subscribes
 * to the view model's account collection, and OnEmailAccountsUpdate hides the list when the
 * collection is empty or fills it otherwise. OnLczUpdate sets the label and button texts from
 * localization tokens.
 */
package com.app.stealthmail.ui.activities.email.generic

import android.view.View
import android.widget.TextView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.activities.setup.aEmailAccountCreate
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.recyclerviews.custom.email.accounts.eRecyclerItemEmailAccount
import com.app.stealthmail.ui.recyclerviews.custom.email.accounts.eRecyclerViewEmailAccounts
import com.app.stealthmail.ui.recyclerviews.generic.decorators.eDecoratorMargin

open class eFragmentEmailAccountChoose<eViewModelType : eViewModelFragmentEmailAccountChoose>(
	private val viewModelClazz: Class<eViewModelType>
) : eFragment<eViewModelType>(viewModelClazz, R.layout.fragment_email_send_account_choose)
{
	companion object
	{
		private const val TAG = "eFragmentEmailSendAccountChoose"
	}

	protected var label : TextView? = null
	protected var emailAccounts : eRecyclerViewEmailAccounts? = null
	protected var addButton : eButton? = null

	override fun ConfigureViewControls(_rootView : View)
	{
		super.ConfigureViewControls(_rootView)

		label = _rootView.findViewById(R.id.fragment_email_send_account_choose_label)
		emailAccounts = _rootView.findViewById(R.id.fragment_email_send_account_choose_emails)
		addButton = _rootView.findViewById(R.id.fragment_email_send_account_choose_add_email)

		emailAccounts?.addItemDecoration(
			eDecoratorMargin(
				resources.getDimensionPixelOffset(R.dimen.margin_default),
				resources.getDimensionPixelOffset(R.dimen.margin_default_half),
			)
		)
		emailAccounts?.SetActionListener(object :
			eRecyclerViewEmailAccounts.eActionListener
		{
			override fun OnItemClick(_index : Int, _item : eRecyclerItemEmailAccount)
			{
				ViewModel().ChooseEmailAccount(_item.emailAddress)
			}

			// No row is ever drawn as selected, since choosing an account is a one-click action
			// rather than a toggle.
			override fun IsSelected(_account : eRecyclerItemEmailAccount) : Boolean
			{
				return false
			}
		})

		// The list is not refreshed here; it changes only when the view model's observed
		// collection updates.
		addButton?.setOnClickListener {
			aEmailAccountCreate.Start(requireContext(), -1)
		}
	}

	override fun ConfigureViewModelObservers()
	{
		super.ConfigureViewModelObservers()

		// Binding to viewLifecycleOwner drops the observer when the view is destroyed, and
		// LiveData sends its current value on subscribe, so the list fills right away.
		ViewModel().ObserveEmailAccountsUpdate(viewLifecycleOwner, {
			OnEmailAccountsUpdate(it)
		})
	}

	private fun OnEmailAccountsUpdate(_emailAccounts : Collection<eRecyclerItemEmailAccount>)
	{
		// An empty collection also clears the items, so rows from an earlier update do not remain
		// behind the hidden view.
		if(_emailAccounts.isEmpty())
		{
			emailAccounts?.visibility = View.GONE
			emailAccounts?.ItemsClear()
		}
		else
		{
			emailAccounts?.visibility = View.VISIBLE
			emailAccounts?.ItemsSet(_emailAccounts)
			emailAccounts?.requestLayout()
		}
	}

	override fun OnLczUpdate()
	{
		super.OnLczUpdate()

		label?.text = eLczTokens.Email.EMAIL_SEND_ACCOUNT_CHOOSE_LABEL.Get()
		addButton?.text = eLczTokens.EmailAccount.EMAIL_ACCOUNT_ADD.Get()
	}
}
