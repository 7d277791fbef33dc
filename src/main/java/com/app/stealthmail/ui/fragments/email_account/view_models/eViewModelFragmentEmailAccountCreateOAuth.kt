/*
 * Backs the OAuth step of creating a mail account. The operation's server URL is shown to the
 * user, and a redirect URL is passed back to the operation. Arguments reads the operation id, and
 * Init and every later lookup use it to find the OAuth create operation in the accounts control.
 * RedirectURLApply hands the value to CredentialSetup and then disables input through
 * isEnabledLiveData. OAuth state-update events refresh the server URL when the operation is
 * waiting for a redirect URL.
 */
package com.app.stealthmail.ui.fragments.email_account.view_models

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountCreateOAuthStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountCreateOAuth
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import com.app.stealthmail.utils.eUtilsConst

//- TYPES ------------------------------------------------------------------------------------------------------------
class eViewModelFragmentEmailAccountCreateOAuth : eViewModelFragment( eEventType.EMAIL_ACCOUNT_CREATE_OAUTH_STATE_UPDATE )
{
//  - TYPES ------------------------------------------------------------------------------------
	companion object
	{
		// Used as the tag for every debug log line from this class.
		private const val TAG = "eViewModelFragmentEmailAccountCreateOAuth"
	}

//- PROPERTIES -------------------------------------------------------------------------------------------------------

//  - PROPERTIES ------------------------------------------------------------------------------
	private var operationId	= -1

//  - LiveData -------------------------------------------------------------------------------
	private val serverURLLiveData = eMutableLiveData<String?>( null )

	/**
	 * FALSE-ed when request sent.
	 */
	private val isEnabledLiveData = eMutableLiveData( true )

	//- FUNCTIONS --------------------------------------------------------------------------------------------------------

//  - PUBLIC ----------------------------------------------------------------------------------

	fun ObserveServerURL( _owner : LifecycleOwner, _observer : Observer<String?> )
	{
		// Updates reach the observer according to the owner's lifecycle.
		serverURLLiveData.observe( _owner, _observer )
	}

	fun ObserveIsEnabled( _owner : LifecycleOwner, _observer : Observer<Boolean> )
	{
		isEnabledLiveData.observe( _owner, _observer )
	}

//  - PUBLIC ----------------------------------------------------------------------------------
	override fun Arguments( _args : Bundle? )
	{
		super.Arguments( _args )

		// The fallback of -1 covers both a null bundle and an absent key.
		operationId = _args?.getInt( "operation_id", -1 ) ?: -1
		eLog.DEBUG( TAG, "[Arguments] operationId/${operationId}" )
	}
	override fun Init()
	{
		super.Init()

		// Without a usable id, the server URL stays null.
		if( eUtilsConst.IsValidId( operationId ) )
		{
			val operation = eCore.Get().
			AccountsControl().
			EmailAccountCreateOperationFind( operationId )

			// Only an OAuth create operation supplies a URL. Other kinds are ignored.
			if( ( operation != null ) && ( operation.HasOperation() ) )
				when( val op = operation.Operation() )
				{
					is eOperationEmailAccountCreateOAuth -> serverURLLiveData.value = op.ServerURL()
				}
		}
	}
	/**
	 * Does nothing unless the id is usable and the operation is of the OAuth type. In that case,
	 * isEnabled stays true.
	 */
	fun RedirectURLApply( _serverURL : String )
	{
		eLog.DEBUG( TAG, "[RedirectURLApply]" )

		if( eUtilsConst.IsValidId( operationId ) )
		{
			val operation = eCore.Get().
			AccountsControl().
			EmailAccountCreateOperationFind( operationId )

			if( ( operation != null ) && ( operation.HasOperation() ) )
				when( val op = operation.Operation() )
				{
					is eOperationEmailAccountCreateOAuth ->
					{
						op.CredentialSetup( _serverURL )
						// Set only after CredentialSetup returns, so a throw from that call would
						// leave input enabled.
						isEnabledLiveData.value = false
					}
				}
		}
	}
	override fun OnEvent( _event : eEventType, _payload : ePayload? )
	{
		when( _event )
		{
			// The payload must be non-null here, because !! throws otherwise.
			eEventType.EMAIL_ACCOUNT_CREATE_OAUTH_STATE_UPDATE -> OnEventEmailAccountCreateOAuthStateUpdate( _payload!!.Cast() )

			else ->
			super.OnEvent( _event, _payload )
		}
	}

//  - PRIVATE ----------------------------------------------------------------------------------
	private fun OnEventEmailAccountCreateOAuthStateUpdate( _event : eEmailAccountCreateOAuthStateUpdate )
	{
		// Only S_WAIT_FOR_REDIRECT_URL has an effect, and all other states are ignored. Unlike the
		// IMAP handlers, the event's id is not compared with the operation's.
		when( _event.state )
		{

			eOperationEmailAccountCreateOAuth.eState.S_WAIT_FOR_REDIRECT_URL ->
			{
				// The URL is re-read from the operation, so observers get whatever it holds at the
				// time of the event.
				if( eUtilsConst.IsValidId( operationId ) )
				{
					val operation = eCore.Get().
					AccountsControl().
					EmailAccountCreateOperationFind( operationId )

					if( ( operation != null ) && ( operation.HasOperation() ) )
						when( val op = operation.Operation() )
						{
							is eOperationEmailAccountCreateOAuth -> serverURLLiveData.value = op.ServerURL()
						}
				}
			}

			else -> {}
		}
	}
}
