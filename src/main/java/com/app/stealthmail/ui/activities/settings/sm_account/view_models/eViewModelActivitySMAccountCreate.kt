/*
 * Follows one account authorization operation for the account creation screen and reports its
 * progress and completion to observers. PreInit stores the address and any known operation id;
 * Init then finds the account and either looks up that operation or starts a new authorization and
 * publishes its id. Authorization state events are filtered by that id and turned into progress
 * messages, and COMPLETE also switches the screen state. When the view model is cleared, the
 * tracked operation is stopped if the account and operation can still be found.
 */
package com.app.stealthmail.ui.activities.settings.sm_account.view_models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.api.controls.accounts.email_account.operations.eSMAccountAuthorizationStateUpdate
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.eOperationStealthMailAccountAuthorize
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivityWithAuthorization
import com.app.stealthmail.utils.eUtilsConst

class eViewModelActivitySMAccountCreate:eViewModelActivityWithAuthorization(){
	companion object{
		private const val TAG = "eViewModelActivitySMAccountCreate"
	}

	/**
	 * Stays OPEN until the tracked operation reports COMPLETE.
	 */
	enum class eState{
		OPEN,
		COMPLETE
	}

	private var emailAddress:String? = null

	private val emailAddressLiveData = eMutableLiveData<String>(null)
	private val stateLiveData = eMutableLiveData(eState.OPEN)

	fun ObserveEmailAddress(_owner:LifecycleOwner, _observer:Observer<String>){
		emailAddressLiveData.observe(_owner,_observer)
	}

	fun ObserveState(_owner:LifecycleOwner, _observer:Observer<eState>){
		stateLiveData.observe(_owner,_observer)
	}

	/**
	 * Must run before Init so that Init sees the address and id; both values are pushed to
	 * observers at once.
	 */
	fun PreInit(_emailAddress:String?, _operationId:Int){
		emailAddress = _emailAddress
		authorizationOperationId = _operationId
		emailAddressLiveData.setValue(emailAddress)
		authorizationOperationIdLiveData.setValue(authorizationOperationId)
	}

	/**
	 * Returns false when the base Init fails or no account matches the address, and true once an
	 * account is found.
	 */
	override fun Init():Boolean{
		eLog.DEBUG(TAG,"[Init] emailAddress/${emailAddress}, operationId/${authorizationOperationId}")
		if(super.Init()){
			eCore.Get().AccountsControl().EmailAccountFind(emailAddress)?.let{
				emailAddressLiveData.setValue(emailAddress)

				// A valid id means the operation was already started, for example before
				// recreation, so it is looked up rather than started again; if the lookup finds
				// nothing, Init still returns true.
				if(eUtilsConst.IsValidId(authorizationOperationId)){
					it.OperationAuthorizationFind(authorizationOperationId)
						?.let{OperationStateUpdate(it.State())}
				} else{
					// Starts a new authorization and keeps the returned id so later state events
					// can be matched to it.
					authorizationOperationId = it.StealthMailAccountAuthorize(null)
					eLog.DEBUG(TAG,"[Init] update operationId/${authorizationOperationId}")
					authorizationOperationIdLiveData.setValue(authorizationOperationId)
				}

				return true
			}
		}
		return false
	}

	/**
	 * Stops the tracked operation so it does not keep running once this view model is gone;
	 * nothing is stopped if the account or operation cannot be found.
	 */
	override fun onCleared(){
		eLog.DEBUG(TAG,"[onCleared] emailAddress/${emailAddress}")
		super.onCleared()
		eCore.Get().AccountsControl().EmailAccountFind(emailAddress)?.let{
			eLog.DEBUG(TAG,"[onCleared] email account exist. operationId/${authorizationOperationId}")
			it.OperationAuthorizationFind(authorizationOperationId)?.let{
				eLog.DEBUG(TAG,"[onCleared] operation exist")
				it.Stop()
			}
		}
	}

	/**
	 * For authorization updates the payload must be present and of the expected type, since it is
	 * cast without checks; other events go to the base class.
	 */
	override fun OnEvent(_event:eEventType, _payload:ePayload?){
		when(_event){
			eEventType.SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE->OnEventSMAccountAuthorizationStateUpdate(
				_payload!!.Cast() as eSMAccountAuthorizationStateUpdate)

			else->super.OnEvent(_event,_payload)
		}
	}

	private fun OnEventSMAccountAuthorizationStateUpdate(_event:eSMAccountAuthorizationStateUpdate){
		eLog.DEBUG(TAG,"[OnEventSMAccountAuthorizationStateUpdate]")
		// Updates for other operations are ignored, e.g. an event for id 7 has no effect while id
		// 5 is tracked.
		if(authorizationOperationId == _event.operationId){
			eLog.DEBUG(TAG,"[OnEventSMAccountAuthorizationStateUpdate] process state/${_event.state}")
			with(_event){
				when(state){
					// The three initial states all show the same initializing message.
					eOperationStealthMailAccountAuthorize.eState.OPEN                          ->
						ProcessingNotify(eLczTokens.RDAccount.INITIALIZING.Get())

					eOperationStealthMailAccountAuthorize.eState.SM_ACCOUNT_AUTHORIZE          ->
						ProcessingNotify(eLczTokens.RDAccount.INITIALIZING.Get())

					eOperationStealthMailAccountAuthorize.eState.SM_ACCOUNT_AUTHORIZE_INITIALIZATION ->
						ProcessingNotify(eLczTokens.RDAccount.INITIALIZING.Get())

					eOperationStealthMailAccountAuthorize.eState.CRYPTO_CHANNEL_SETUP          ->
						ProcessingNotify(eLczTokens.RDAccount.PREPARING_CRYPTO_CHANEL.Get())

					eOperationStealthMailAccountAuthorize.eState.START_LOGIN                   ->
						ProcessingNotify(eLczTokens.RDAccount.LOGIN.Get())

					eOperationStealthMailAccountAuthorize.eState.START_REGISTRATION            ->
						ProcessingNotify(eLczTokens.RDAccount.REGISTRATION.Get())

					eOperationStealthMailAccountAuthorize.eState.START_PASSWORD_RESTORE        ->
						ProcessingNotify(eLczTokens.RDAccount.PASSWORD_UPDATING.Get())

					// Completion shows the success message and also sets the state to COMPLETE for
					// observers.
					eOperationStealthMailAccountAuthorize.eState.COMPLETE                      ->{
						ProcessingNotify(eLczTokens.General.SUCCESS.Get())
						stateLiveData.setValue(eState.COMPLETE)
					}

					else                                                  ->
						ProcessingNotify(null)
				}
			}
		}
	}

	private fun OperationStateUpdate(_state:eOperationStealthMailAccountAuthorize.eState){
		eLog.DEBUG(TAG,"[OperationStateUpdate] _state/${_state}")
	}
}
