/*
 * Backs the SMTP server step of creating a mail account, and it mirrors the IMAP step's flow.
 * Arguments reads the operation id, and Init uses it to find the IMAP create operation and publish
 * its SMTP settings. SettingsSMTPUpdate checks the name and port and hands valid values to that
 * same operation. State-update events are matched by operation id and turned into failure states
 * from the operation's SMTP error. Because Init and the update both depend on operationId,
 * Arguments has to come first.
 */
package com.app.stealthmail.ui.fragments.email_account.view_models

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.enums.eConnectionSettingsEncryptionType
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionFailReason
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfigSMTP
import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountCreateIMAPStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountCreateIMAP
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import com.app.stealthmail.utils.eUtilsConst

/**
 * This step listens for the IMAP create state update too, because the SMTP settings belong to the
 * same IMAP create operation.
 */
class eViewModelFragmentEmailAccountCreateIMAPCredentialsSMTP : eViewModelFragment( eEventType.EMAIL_ACCOUNT_CREATE_IMAP_STATE_UPDATE )
//- TYPES ----------------------------------------------------------------------------------------
{
	//- TYPES ------------------------------------------------------------------------------------
	companion object
	{
		private const val TAG = "eViewModelFragmentEmailAccountCreateIMAPCredentialsSMTP"
	}

//  - TYPES ----------------------------------------------------------------
	enum class eState
	//- TYPES ------------------------------------------------------------------------------------
	{
		// UI_FAIL_* values are set by input checks, and FAIL_* values are set from the operation's
		// SMTP error.
		OPEN,
		UI_FAIL_SERVER_NAME_EMPTY,
		UI_FAIL_SERVER_PORT_EMPTY,
		UI_FAIL_SERVER_PORT_INVALID,
		FAIL_CONNECTION_PROBLEM,
		FAIL_SERVICE_PROBLEM,
	}

//- PROPERTIES -----------------------------------------------------------------------------------

//  - PROPERTIES ------------------------------------------------------------------------------
	private var operationId	= -1
	/**
	 * Starts at OPEN and is written only by State.
	 */
	private val stateLiveData				= eMutableLiveData( eState.OPEN )
	/**
	 * Null until Init finds a matching operation. It is never cleared afterwards in this class.
	 */
	private val settingsSMTPLiveData	= eMutableLiveData<eTransportConfigSMTP?>( null )

//- FUNCTIONS ------------------------------------------------------------------------------------

//  - PUBLIC ----------------------------------------------------------------------------------
	fun ObserveState( _owner : LifecycleOwner, _observer : Observer<eState> )
	{
		// Observers receive the current value and later changes while their owner is active.
		stateLiveData.observe( _owner, _observer )
	}
	fun ObserveSettingsSMTP( _owner : LifecycleOwner, _observer : Observer<eTransportConfigSMTP?> )
	{
		settingsSMTPLiveData.observe( _owner, _observer )
	}

//  - PUBLIC ----------------------------------------------------------------------------------
	override fun Arguments( _args : Bundle? )
	{
		super.Arguments( _args )

		// A missing bundle or a missing key both fall back to -1.
		operationId = _args?.getInt( "operation_id", -1 ) ?: -1

		eLog.DEBUG( TAG, "[Arguments] operationId/${operationId}" )
	}
	override fun Init()
	{
		super.Init()

		// Skips the lookup entirely when the id does not pass IsValidId.
		if( eUtilsConst.IsValidId( operationId ) )
		{
			val operation = eCore.Get().
			AccountsControl().
			EmailAccountCreateOperationFind( operationId )

			// The SMTP settings are read from the IMAP create operation type. Other operation
			// types leave the LiveData null.
			if( ( operation != null ) && ( operation.HasOperation() ) )
				when( val op = operation.Operation() )
				{
					is eOperationEmailAccountCreateIMAP -> settingsSMTPLiveData.value = op.SettingsSMTP()
				}
		}
	}
	/**
	 * Name, then empty port, then port range: the first failing check sets its state and stops.
	 * For example, "587" passes, but "-1" and "70000" fail the 0..65535 range and give
	 * UI_FAIL_SERVER_PORT_INVALID. A successful hand-off leaves the current state unchanged.
	 */
	fun SettingsSMTPUpdate( _serverName : String?, _serverPort : String?, _serverEncryption : eConnectionSettingsEncryptionType )
	{
		if( ( _serverName == null ) || ( _serverName.isBlank() ) )
			State( eState.UI_FAIL_SERVER_NAME_EMPTY )
		else
		if( ( _serverPort == null ) || ( _serverPort.isBlank() ) )
			State( eState.UI_FAIL_SERVER_PORT_EMPTY )
		else
		if( _serverPort.toIntOrNull().let { it == null || it < 0 || it >= 65536 } )
			State( eState.UI_FAIL_SERVER_PORT_INVALID )
		else
		if( eUtilsConst.IsValidId( operationId ) )
		{
			val operation = eCore.Get().
			AccountsControl().
			EmailAccountCreateOperationFind( operationId )

			if( ( operation != null ) && ( operation.HasOperation() ) )
				// toInt cannot fail here, because toIntOrNull has already parsed this same string.
				when( val op = operation.Operation() )
				{
					is eOperationEmailAccountCreateIMAP -> op.SettingsSMTPUpdate( _serverName, _serverPort.toInt(), _serverEncryption, )
				}
		}
	}
	override fun OnEvent( _event : eEventType, _payload : ePayload? )
	{
		when( _event )
		{
			// This throws if the payload is null. Other event types fall through to the base
			// class.
			eEventType.EMAIL_ACCOUNT_CREATE_IMAP_STATE_UPDATE -> OnEventConnectionIMAPStateUpdate( _payload!!.Cast() )

			else ->
			super.OnEvent( _event, _payload )
		}
	}

//  - PRIVATE ----------------------------------------------------------------------------------
	private fun OnEventConnectionIMAPStateUpdate( _event : eEmailAccountCreateIMAPStateUpdate )
	{
		// The operation is looked up again rather than taken from the event.
		val operation = eCore.Get().
		AccountsControl().
		EmailAccountCreateOperationFind( operationId )

		if( ( operation != null ) && ( operation.HasOperation() ) )
			when( val op = operation.Operation() )
			{
				is eOperationEmailAccountCreateIMAP ->
				if( op.id == _event.id )
					// The SMTP error is checked, not the IMAP one, even though the event is the
					// shared IMAP create update.
					when( op.SettingsSMTPError() )
					{
						// The two reasons map one-to-one onto the FAIL_* states. Any other reason
						// keeps the current state.
						eEmailAccountConnectionFailReason.FAIL_CONNECT -> State( eState.FAIL_CONNECTION_PROBLEM )
						eEmailAccountConnectionFailReason.FAIL_BY_SERVICE -> State( eState.FAIL_SERVICE_PROBLEM )

						else -> {}
					}
			}
	}
	/**
	 * This is the single writer of stateLiveData.
	 */
	private fun State( _state : eState )
	{
		eLog.DEBUG( TAG, "[State] _state/${_state}" )
		stateLiveData.value = _state
	}
}
