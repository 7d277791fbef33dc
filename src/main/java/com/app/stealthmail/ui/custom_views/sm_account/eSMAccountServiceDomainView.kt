package com.app.stealthmail.ui.custom_views.sm_account

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.types.eSMAccountServiceDomain

/**
 * View showing one service domain of an account: its name and description. The one-argument
 * constructor inflates nothing, so only the two-argument constructor yields a populated view.
 */
class eSMAccountServiceDomainView @JvmOverloads constructor
(
	_context: Context, 			/** @param _context Activity context [Context]                            */
	_attrs: AttributeSet? = null, /** @param _attrs Custom Attributes from layout [AttributeSet]            */
	_defStyleAttr: Int = 0 		/** @param _defStyleAttr XML layout defStyleAttr resource ID [Int]        */
)

	: FrameLayout(_context, _attrs, _defStyleAttr)
{

		//	Constructor - 2 args.

		/** @param _smAccountServiceDomain Email Stealthmail account service domain to display [eSMAccountServiceDomain]
		 * @param _context                 Activity context [Context]
		 */

	constructor(
		_context: Context,
		_smAccountServiceDomain: eSMAccountServiceDomain)

		: this(_context)
	{
			//	Domain description, "-" is used when it is missing

			val domainDesc = _smAccountServiceDomain.domainDesc

				//	Get layout inflater and inflate own layout

				val inflater = LayoutInflater.from(_context)
				// Attaching to this FrameLayout makes the returned view this same object, so the
				// lookups below search the inflated children.
				val rootView = inflater.inflate(R.layout.sm_account_domain_description, this, true)

				//	Load domain name and eventualy description, if not valid, use backup string

				rootView?.findViewById<TextView>(R.id.sm_account_domain_description_description)?.text = if(domainDesc == null || domainDesc.isEmpty()) "-" else domainDesc

				// The name is set as given; only the description gets the "-" fallback for null or
				// empty.
				rootView?.findViewById<TextView>(R.id.sm_account_domain_description_name)?.text = _smAccountServiceDomain.domainName

	}	//	constructor


		//	Override set enabled

		override fun setEnabled(_enabled: Boolean)
	{
			//	Call super

			super.setEnabled(_enabled)

			//	Process inner views

			findViewById<TextView>(R.id.sm_account_domain_description_description)?.isEnabled = _enabled
			// Children are enabled separately because a parent's enabled state does not pass down
			// to its children.
			findViewById<TextView>(R.id.sm_account_domain_description_name)?.isEnabled = _enabled

	}	//	setEnabled


}	//	eSMAccountServiceDomainView
