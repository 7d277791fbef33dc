/*
 * Follows one email-account creation operation for a fragment and turns its progress into a screen
 * state. The base class is given three event types, and OnEvent routes each one to its own
 * handler. Init depends on the operation id that only Arguments sets: if Init runs first, it sees
 * -1 and stops. Handlers act only on events for this operation: the top-level state event is
 * matched by operationId, and IMAP and OAuth events are matched by the id and kind of the wrapped
 * internal operation. Every state change goes through State, which logs the transition and stores
 * it in stateLiveData, while the OAuth server URL is published on its own LiveData.
 */
package com.app.stealthmail.ui.fragments.email_account.view_models

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionFailReason
import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountCreateIMAPStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountCreateOAuthStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountCreateStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountCreate
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountCreateIMAP
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountCreateOAuth
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import com.app.stealthmail.utils.eUtilsConst

class eViewModelFragmentEmailAccountCreate
  : eViewModelFragment( eEventType.EMAIL_ACCOUNT_CREATE_OPERATION_STATE_UPDATE
                      , eEventType.EMAIL_ACCOUNT_CREATE_OAUTH_STATE_UPDATE
                      , eEventType.EMAIL_ACCOUNT_CREATE_IMAP_STATE_UPDATE ) {

  companion object {
       private const val TAG = "eViewModelFragmentEmailAccountCreate"
  }

  ////////////////////////////////////////////////////////////////////////////////
  // [eViewModelFragmentEmailAccountCreate] - State
  ////////////////////////////////////////////////////////////////////////////////

  enum class eState {
       OPEN
     , START_CHOOSE
     , START_IMAP
     , START_IMAP_SETTINGS_IMAP
     , START_IMAP_SETTINGS_SMTP
     , DROP_STATE_TO_IMAP_CREDENTIAL
     , START_EXCHANGE
     , OAUTH_CREDENTIAL_CHECK
     , FINISHED
   }

  ////////////////////////////////////////////////////////////////////////////////
  // [eViewModelFragmentEmailAccountCreate] - Private members
  ////////////////////////////////////////////////////////////////////////////////

  private var     operationId       = -1
  // Starts at OPEN, so observers see OPEN until Init or an event handler sets another state.
  private val     stateLiveData     = eMutableLiveData<eState>( eState.OPEN )
  // Operation data
  private val     operationIdLiveData     = eMutableLiveData<Int>( -1 )
  // OAuth data
  private val     serverUrlLiveData       = eMutableLiveData<String>()

  ////////////////////////////////////////////////////////////////////////////////
  // [eViewModelFragmentEmailAccountCreate] - Public functionality
  ////////////////////////////////////////////////////////////////////////////////

  fun ObserveState( _owner: LifecycleOwner, _observer: Observer<eState> ) {
    // The three Observe methods only let callers subscribe; the values are written only inside
    // this class.
    stateLiveData.observe( _owner, _observer )
  }

  fun ObserveOperationId( _owner: LifecycleOwner, _observer: Observer<Int> ) {
    operationIdLiveData.observe( _owner, _observer )
  }

  fun ObserveServerURL( _owner: LifecycleOwner, _observer: Observer<String> ) {
    serverUrlLiveData.observe( _owner, _observer )
  }

  ////////////////////////////////////////////////////////////////////////////////
  // [eViewModelFragmentEmailAccountCreate] - eViewModelFragment - Implementation
  ////////////////////////////////////////////////////////////////////////////////

  override fun Arguments(_args: Bundle?) {
    // Reads "operation_id" after the base handling; a null bundle or a missing key leaves -1.
    super.Arguments( _args )
    // Read main creation operation id
    operationId = _args?.getInt( "operation_id", -1 )?:( -1 )
  }

  override fun Init() {
    super.Init()

    // Check operation is valid
    if( eUtilsConst.IsNotValidId( operationId )) {
      // Both early exits leave operationIdLiveData at -1 and the state unchanged, so observers are
      // given no operation.
      eLog.ERROR( TAG, "[Init] failed" ); return
    }
    // Find operation object
    val operation = eCore.Get().AccountsControl().EmailAccountCreateOperationFind( operationId )
    if( operation == null ) {
      eLog.ERROR( TAG, "[Init] failed - operation not found" ); return
    }
    // OK, save operation id
    operationIdLiveData.value = operationId
    // Drop create state to operation's state
    OperationStateUpdate( operation.State() )
  }

  // Stops the internal operation only when the creation operation exists, wraps an internal
  // operation, and that operation is the OAuth kind; in every other case nothing happens.
  fun OperationOAuthCancel() {
    val operation = eCore.Get().AccountsControl().EmailAccountCreateOperationFind( operationId )
    if( operation != null ) {
      if( !operation.HasOperation() ) return
      val internal = operation.Operation()
      if( internal is eOperationEmailAccountCreateOAuth ) {
        internal.Stop()
      }
    }
  }

  // True only when the wrapped internal operation is OAuth and has reached S_CREDENTIAL_CHECK. A
  // missing operation, no internal operation, or another kind gives false.
  fun IsRedirectURLWasReceived(): Boolean {
    val operation = eCore.Get().AccountsControl().EmailAccountCreateOperationFind( operationId )
    if( operation != null ) {
      if( !operation.HasOperation() ) return( false )
      val internal = operation.Operation()
      return( internal is eOperationEmailAccountCreateOAuth && (internal.State() == eOperationEmailAccountCreateOAuth.eState.S_CREDENTIAL_CHECK ) )
    }
    return( false )
  }

  ////////////////////////////////////////////////////////////////////////////////
  // [eViewModelFragmentEmailAccountCreate] - eViewModelFragment - Overrides
  ////////////////////////////////////////////////////////////////////////////////

  override fun OnEvent( _event: eEventType, _payload: ePayload? ) {
    // Each of the three subscribed events expects a payload, and the !! throws if it is null. The
    // type that Cast produces comes from the parameter type of the handler it is passed to.
    when( _event ) {
      eEventType.EMAIL_ACCOUNT_CREATE_OPERATION_STATE_UPDATE -> {
        OnEventOperationStateUpdate( _payload!!.Cast() )
      }
      // IMAP
      eEventType.EMAIL_ACCOUNT_CREATE_IMAP_STATE_UPDATE -> {
        OnEventAccountCreateIMAPStateUpdate( _payload!!.Cast() )
      }
      // OAuth
      eEventType.EMAIL_ACCOUNT_CREATE_OAUTH_STATE_UPDATE -> {
        OnEventAccountCreateOAuthStateUpdate( _payload!!.Cast() )
      }
      // Others
      else -> super.OnEvent( _event, _payload )
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  // [eViewModelFragmentEmailAccountCreate] - Events Handlers - eEmailAccountCreate
  ////////////////////////////////////////////////////////////////////////////////

  private fun OnEventOperationStateUpdate( _event: eEmailAccountCreateStateUpdate ) {
    // Updates for other creation operations are ignored.
    if( operationId == _event.id ) {
      OperationStateUpdate( _event.state )
    }
  }

  private fun OperationStateUpdate( _state: eOperationEmailAccountCreate.eState ) {
    // Only three operation states map to a screen state: for example,
    // INTERNAL_OPERATION_START_IMAP gives START_IMAP. Any other operation state leaves the current
    // screen state as it is.
    when( _state ) {
      eOperationEmailAccountCreate.eState.TYPE_CHOOSE                       -> State( eState.START_CHOOSE )
      eOperationEmailAccountCreate.eState.INTERNAL_OPERATION_START_IMAP     -> State( eState.START_IMAP )
      eOperationEmailAccountCreate.eState.INTERNAL_OPERATION_START_EXCHANGE -> State( eState.START_EXCHANGE )
      else -> {}
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  // [eViewModelFragmentEmailAccountCreate] - Events Handlers - IMAP
  ////////////////////////////////////////////////////////////////////////////////

  private fun OnEventAccountCreateIMAPStateUpdate(_event: eEmailAccountCreateIMAPStateUpdate ) {
    eLog.DEBUG( TAG, "[OnEventAccountCreateIMAPStateUpdate] id/${_event.id}, state/${_event.state}" )

    val operation = eCore.Get().AccountsControl().EmailAccountCreateOperationFind( operationId )
    if( operation != null ) {
      if( !operation.HasOperation() ) return
      val internal = operation.Operation()
      // The event id is compared with the internal operation's id, not with operationId. The event
      // is also ignored unless the internal operation is the IMAP kind.
      if(( internal.id == _event.id ) && ( internal is eOperationEmailAccountCreateIMAP )) {
        when( _event.state ) {
          eOperationEmailAccountCreateIMAP.eState.S_WAIT_IMAP_SETTINGS -> {
            State( eState.START_IMAP_SETTINGS_IMAP )
          }
          eOperationEmailAccountCreateIMAP.eState.S_IMAP_SETTINGS_CHECK_FAIL -> {
            // A failed IMAP settings check goes back to the credential step only when the reason
            // is a wrong password or login; any other reason leaves the state unchanged.
            if( internal.SettingsIMAPError() == eEmailAccountConnectionFailReason.FAIL_PASSWORD_OR_LOGIN ) {
              State( eState.DROP_STATE_TO_IMAP_CREDENTIAL )
            }
          }
          eOperationEmailAccountCreateIMAP.eState.S_WAIT_SMTP_SETTINGS -> {
            State( eState.START_IMAP_SETTINGS_SMTP )
          }
          eOperationEmailAccountCreateIMAP.eState.S_SMTP_SETTINGS_CHECK_FAIL -> {
            // The SMTP check follows the same rule as the IMAP check above.
            if( internal.SettingsSMTPError() == eEmailAccountConnectionFailReason.FAIL_PASSWORD_OR_LOGIN ) {
              State( eState.DROP_STATE_TO_IMAP_CREDENTIAL )
            }
          }
          // A failed credential check always goes back to the credential step, whatever the
          // reason.
          eOperationEmailAccountCreateIMAP.eState.S_CREDENTIAL_CHECK_FAILED -> {
            State( eState.DROP_STATE_TO_IMAP_CREDENTIAL )
          }
          else -> {}
        }
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  // [eViewModelFragmentEmailAccountCreate] - Events Handlers - OAuth
  ////////////////////////////////////////////////////////////////////////////////

  private fun OnEventAccountCreateOAuthStateUpdate(_event: eEmailAccountCreateOAuthStateUpdate ) {
    // OAuth events use the same matching as IMAP events: the id of the wrapped internal operation,
    // and that operation must be the OAuth kind.
    val operation = eCore.Get().AccountsControl().EmailAccountCreateOperationFind( operationId )
    if( operation != null ) {
      if( !operation.HasOperation() ) return
      val internal = operation.Operation()
      if(( internal.id == _event.id ) && ( internal is eOperationEmailAccountCreateOAuth )) {
        when( _event.state ) {
          // Waiting for the redirect does not change the screen state; it publishes the
          // operation's server URL to the observers registered through ObserveServerURL.
          eOperationEmailAccountCreateOAuth.eState.S_WAIT_FOR_REDIRECT_URL -> {
            serverUrlLiveData.value = internal.ServerURL()
          }
          eOperationEmailAccountCreateOAuth.eState.S_CREDENTIAL_CHECK -> {
            State( eState.OAUTH_CREDENTIAL_CHECK )
          }
          else -> {}
        }
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  // [eViewModelFragmentEmailAccountCreate] - Other functionality
  ////////////////////////////////////////////////////////////////////////////////

  private fun State( _state: eState ) {
    // Keep log
    eLog.WARNING( TAG, "[State] ${stateLiveData.value} => $_state" )
    // Save new state
    stateLiveData.value = _state
  }

 }
