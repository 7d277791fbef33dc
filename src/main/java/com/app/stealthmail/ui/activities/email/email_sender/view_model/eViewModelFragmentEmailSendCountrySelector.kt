/*
 * Lists the countries supported by the service account of a send operation, so a calling code can
 * be picked for one recipient. Arguments must run before Init, because Init uses the stored
 * operation id to resolve the sender, then its email account, then the service account by
 * serviceId. Init turns the supported countries into rows sorted by name.
 * CountrySelectedCallingCode resolves the same chain again, maps the tapped row back to its
 * country and reports it for the stored recipient address.
 */
package com.app.stealthmail.ui.activities.email.email_sender.view_model

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.eCore
import com.app.stealthmail.ui.recyclerviews.custom.email.email_send.external_user.countries.eRecyclerItemCountry
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment

class eViewModelFragmentEmailSendCountrySelector: eViewModelFragment()
{
	//<editor-fold defaultstate="collapsed" desc="IMPLEMENTATION">
	//<editor-fold defaultstate="collapsed" desc="Constants">
	companion object
	{
		@Suppress("unused")
		private const val TAG = "eViewModelFragmentEmailSendCountrySelector"
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Members">
	private var emailAddress: String? = null
	private var operationId = -1
	private val countries = mutableListOf< eRecyclerItemCountry>()
	private val countriesLiveData = eMutableLiveData( countries )
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Observers">
	fun ObserveCountriesList( _owner: LifecycleOwner, _observer: Observer< List< eRecyclerItemCountry > > )
	{
		countriesLiveData.observe( _owner, _observer )
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="eViewModelFragment">
	override fun Arguments( _args: Bundle? )
	{
		super.Arguments( _args )
		if( _args != null )
		{
			// A missing "operation_id" leaves -1, and a missing "email_address" leaves null.
			operationId = _args.getInt( "operation_id", -1 )
			emailAddress = _args.getString( "email_address" )
		}
	}
	
	override fun Init()
	{
		super.Init()
		val _operationEmailSend =
			eCore.Get().EmailControl().EmailSenderFind( operationId )
		if( _operationEmailSend != null )
		{
			val _emailAccount =
				eCore.Get().AccountsControl().EmailAccountFind( _operationEmailSend.emailAddress )
				
			if( _emailAccount != null )
			{
				val _smAccount =
					_emailAccount.SMAccountFind( _operationEmailSend.serviceId )
				
				if( _smAccount != null )
				{
					val _supportedCountries =
						_smAccount.SupportedCountries()
					if( _supportedCountries != null )
						// Each row keeps the calling code and the display name of one country.
						for( _country in _supportedCountries )
						{
							val _recyclerItemCountry = eRecyclerItemCountry(
								_country.callingCode, _country.countryDisplayName )
							
							countries.add( _recyclerItemCountry )
						}
				}
				
				if( countries.size > 1 )
					// After sorting, row positions no longer follow the order of
					// SupportedCountries, which is why selection matches by name.
					countries.sortBy { _item -> _item.Name() }
				
				// The list is published only when the email account was found, even if it is
				// empty.
				countriesLiveData.value = countries
			}
		}
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Interface">
	fun CountrySelectedCallingCode( _position: Int )
	{
		eCore.Get().EmailControl().EmailSenderFind( operationId )?.let { _operationEmailSend ->
			eCore.Get().AccountsControl().EmailAccountFind( _operationEmailSend.emailAddress )?.let { _emailAccount ->
				_emailAccount.SMAccountFind( _operationEmailSend.serviceId )?.let { _smAccount ->
					_smAccount.SupportedCountries().find { it!!.countryDisplayName == countries[ _position ].Name() }?.let { _country ->
						emailAddress?.let {
							// Reached only when every lookup succeeds and an email address was
							// passed in. Otherwise the selection is dropped silently.
							_operationEmailSend.CountryFprRecipientSelected( it, _country )
						}
					}
				}
			}
		}
	}
	//</editor-fold>
	//</editor-fold>
}
