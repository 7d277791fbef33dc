package com.app.stealthmail.ui.custom_views.sm_account

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.view.children

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount

/**
 * Account view whose layout is inflated in init, so every constructor, including inflation from
 * XML, has the child views before any constructor body runs.
 */
class eSMAccountView @JvmOverloads constructor
(
	_context: Context, 			/** @param _context Activity context [Context]                            */
	_attrs: AttributeSet? = null, /** @param _attrs Custom Attributes from layout [AttributeSet]            */
	_defStyleAttr: Int = 0 		/** @param _defStyleAttr XML layout defStyleAttr resource ID [Int]        */
)

	: FrameLayout(_context, _attrs, _defStyleAttr)
{

		init
	{
			//	Get layout inflater and inflate own layout

			val inflater = LayoutInflater.from(_context)
			// The two-argument constructor runs after this block, so the domains list already
			// exists when it is filled.
			val rootView = inflater.inflate(R.layout.sm_account, this, true)

	}	//	init


		//	Constructor - 2 args.

		/** @param _smAccount Email Stealthmail account to display [eSMAccount]
		 * @param _context    Activity context [Context]
		 */

	constructor(
		_context: Context,
		_smAccount: eSMAccount)

		: this(_context)
	{
			//	Get root merged layout and fill account domains

			findViewById<LinearLayout>(R.id.sm_account_domains_list)?.let {SMAccountDomainsFill(it, _smAccount)}

	}	//	constructor


		//	Refresh account data

		/**
	 *  Account data has changed, we need update it
	 *
	 *  @param _smAccount  Stealthmail account to update layout [eSMAccount]
	 */

	fun SMAccountUpdate(
		_smAccount: eSMAccount)
	{
			//	Get root merged layout, clear and refill inner domains

			findViewById<LinearLayout>(R.id.sm_account_domains_list)?.let {
                            // Clearing first keeps the list from holding both old and new domain
                            // rows after an update.
                            it.removeAllViews()
                            // One row per service domain, in the order ServiceDomains() returns;
                            // an empty list leaves the container empty.
                            SMAccountDomainsFill(it, _smAccount)
			}	//	findViewById<LinearLayout>


	}	//	SMAccountUpdate


	/**
	 * Arrow (at the end of the layout) visible / invisible
	 *
	 * @param [_on]	eventual <code>true</code> if right arrow will be visible
	 */

	fun ArrowRightEnabled(
		_on: Boolean)
	{
			//	Get status view, ignore if not found

			findViewById<View>(R.id.sm_account_status)?.visibility = if(_on) View.VISIBLE else View.GONE

	}	//	ArrowRightEnabled


		//	Stealthmail account domains data to display fill

	private fun SMAccountDomainsFill(
		_rootView: LinearLayout,
		_smAccount: eSMAccount)
	{
			//	Iterate account domains and create eSMAccountServiceDomainView for them, add views to merged layout

			for(smAccountServiceDomain in _smAccount.ServiceDomains())
		{
				// Rows use the list's context and the two-argument constructor, so each row is
				// filled on creation.
				_rootView.addView(eSMAccountServiceDomainView(_rootView.context, smAccountServiceDomain))

		}	//	(smAccountServiceDomain in ServiceDomains())

	}	//	SMAccountDomainsFill


		//	Override set enabled

		override fun setEnabled(_enabled: Boolean)
	{
			//	Call super

			super.setEnabled(_enabled)

			//	Process inner views

			val rootView = findViewById<LinearLayout>(R.id.sm_account_domains_list)
			// Only the direct domain rows are toggled; each row then passes the state to its own
			// text views.
			rootView?.children?.forEach { view ->
				view.isEnabled = _enabled
			}	//	rootView.children.forEach

	}	//	setEnabled


}	//	eSMAccountView
