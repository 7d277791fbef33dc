/*
 * Hosts the account settings and authorization screens in one navigation host and switches between
 * them as the view model reports state. The email address, service name and operation id come from
 * the intent extras set by Start, or from saved state after recreation, and reach the view model
 * through PreInit. Observers copy operation ids from the view model into fields, and each state
 * update sets the toolbar title and navigates with the current identifiers as arguments. Removing
 * the account posts a delayed finish, which OnDestroy cancels if it has not yet run.
 */
package com.app.stealthmail.ui.activities.settings.sm_account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.activities.generic.eActivityWithProgress
import com.app.stealthmail.ui.activities.settings.sm_account.view_models.eViewModelSMAccountSettings
import com.app.stealthmail.ui.dialogs.eDialogFragmentAlertRDAccountDeleteConfirmation
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsUiThread

class aSMAccountSettings:eActivityWithProgress<eViewModelSMAccountSettings>(eViewModelSMAccountSettings::class.java, eActivity.FEATURE_UI_TOOLBAR or eActivity.FEATURE_APP_BAR_START_MENU_ITEM),
                         eDialogFragmentAlertRDAccountDeleteConfirmation.eActionListener{

	companion object{
		/**
		 * Delay in milliseconds between the SM_ACCOUNT_REMOVED state and finishing the activity.
		 */
		private  const val REMOVE_FINISH_TIMEOUT = 1500L
        private const val TAG = "aSMAccountSettings"

		@JvmStatic
		fun Start(_context:Context, _emailAddress:String, _serviceName:String){
			val intent = Intent(_context, aSMAccountSettings::class.java)
			intent.putExtra("email_address", _emailAddress)
			intent.putExtra("sm_account.service_name",_serviceName)
			_context.startActivity(intent)
		}
	}

	private var emailAddress:String? = null
	private var serviceName:String? = null
	/**
	 * -1 means no operation; PreInit only replaces the value while eUtilsConst.IsNotValidId
	 * reports it as not valid.
	 */
	private var operationId:Int = -1
	private var authorizationOperationId:Int = -1
	private var navController:NavController? = null
	/**
	 * Held as a single instance so OnDestroy can remove exactly the callback that was posted on
	 * account removal.
	 */
	private val finishCallback = Runnable { finish() }

	override fun OnCreateView(_savedInstanceState:Bundle?, _container:ViewGroup?, _layoutInflater:LayoutInflater):View =
		_layoutInflater.inflate(R.layout.activity_sm_account_settings, _container, false)

	override fun OnDestroy(){
		super.OnDestroy()
		// Cancels a pending delayed finish so it cannot run after the activity is destroyed.
		eUtilsUiThread.RemoveCallback(finishCallback)
	}

	override fun ViewModelPreInit() {
		super.ViewModelPreInit()
		intent?.extras?.let{PreInit(it)}
	}

	/**
	 * Runs once with the intent extras and once with the saved bundle; each field is only filled
	 * while still unset, so the first source read wins, and the view model is only told when both
	 * address and service name are known.
	 */
	private fun PreInit(_bundle:Bundle?){
		if(_bundle != null){
			if(emailAddress == null){
				emailAddress = _bundle.getString("email_address", null)
			}

			if(serviceName == null){
				serviceName = _bundle.getString("sm_account.service_name",null)
			}

			if(eUtilsConst.IsNotValidId(operationId)){
				operationId = _bundle.getInt("operation_id", -1)
			}
		}
		eLog.DEBUG(TAG,"[PreInit] emailAddress/${emailAddress}, serviceName/${serviceName}")

		// Local copies let the null check smart-cast them to String for the view model call.
		val emailAddress = emailAddress
		val serviceName = serviceName
		if(emailAddress != null && serviceName != null){
			GetViewModel()
				.PreInit(emailAddress,serviceName,operationId)
		}
	}

	override fun OnCreateRestoreState(_savedInstanceState:Bundle?, _contentView:View){
		super.OnCreateRestoreState(_savedInstanceState, _contentView)
		// A null bundle on first creation leaves the fields untouched and only re-sends the
		// current values.
		PreInit(_savedInstanceState)
	}

	override fun onSaveInstanceState(_bundle:Bundle){
		eLog.DEBUG(TAG,"[onSaveInstanceState]")
		_bundle.putString("email_address", emailAddress)
		_bundle.putString("sm_account.service_name", serviceName)
		_bundle.putInt("operation_id", operationId)
		super.onSaveInstanceState(_bundle)
	}

	override fun ConfigureViewModelObservers(){
		super.ConfigureViewModelObservers()
		with(GetViewModel()){
			// The two id observers keep the fields current so Navigate and onSaveInstanceState use
			// the latest ids.
			ObserveOperationId(this@aSMAccountSettings){OnOperationIdUpdate(it)}
			ObserveAuthorizationOperationId(this@aSMAccountSettings){OnAuthorizationOperationIdUpdate(it)}
			ObserveState(this@aSMAccountSettings){OnStateUpdate(it)}
		}
	}

	/**
	 * States other than the three handled here cause no UI change.
	 */
	private fun OnStateUpdate(_state:eViewModelSMAccountSettings.eState){
		eLog.DEBUG(TAG,"[OnStateUpdate] _state/${_state}")
		when(_state){
			eViewModelSMAccountSettings.eState.SETTINGS_START->{
				SetToolbarTitle(eLczTokens.Settings.RD_ACCOUNT_SETTINGS_TITLE.Get())
				// The settings screen receives operationId, while the authorization screen below
				// receives authorizationOperationId.
				Navigate(R.id.nav_graph_sm_account_settings_settings, operationId)
			}
			eViewModelSMAccountSettings.eState.AUTHORIZATION_START->{
				SetToolbarTitle(eLczTokens.RDAccount.AUTH_ACC.Get())
				Navigate(R.id.nav_graph_sm_account_settings_authorize, authorizationOperationId)
			}

			eViewModelSMAccountSettings.eState.SM_ACCOUNT_REMOVED->{
				// Finishes after REMOVE_FINISH_TIMEOUT, 1500 ms.
				eUtilsUiThread.Post(finishCallback,REMOVE_FINISH_TIMEOUT)
			}
			else->{}
		}
	}

	private fun OnOperationIdUpdate(_operationId:Int){
		eLog.DEBUG(TAG,"[OnOperationIdUpdate] _operationId/${_operationId}")
		operationId = _operationId
	}

	private fun OnAuthorizationOperationIdUpdate(_operationId:Int){
		eLog.DEBUG(TAG,"[OnAuthorizationOperationIdUpdate] _operationId/${_operationId}")
		authorizationOperationId = _operationId
	}

	private fun Navigate(_destinationId:Int, _operationId:Int){
		val args = bundleOf(
			"email_address" to emailAddress,
			"sm_account.service_name" to serviceName,
			"operation_id" to _operationId
		)

		// First navigation sets up the graph with the requested start destination
		if(navController == null){
			// The graph is inflated here with the requested destination as its start, so the first
			// screen becomes the root; later calls navigate only when the destination differs from
			// the current one, so repeated updates with the same state do not push duplicate
			// screens.
			navController = findNavController(R.id.activity_sm_account_settings_nav_controller)
			if(navController != null){
				val navGraph =
					navController!!.navInflater.inflate(R.navigation.nav_graph_sm_account_settings)
				with(navGraph){
					setStartDestination(_destinationId)
				}
				navController!!.setGraph(navGraph,args)
			}
		} else{
			if(navController?.currentDestination?.id != _destinationId){
				navController?.navigate(_destinationId, args)
			}
		}
	}

	/**
	 * Invoked through the delete confirmation dialog's listener interface; forwards the removal
	 * request to the view model.
	 */
	override fun DeleteRDAccountConfirm(){
		GetViewModel().SMAccountRemove()
	}
}
